package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;

/** A pane of the mirror tool: the left half as it is. */
public class MirrorLeftView extends MirrorView {
    public MirrorLeftView(Context context, AttributeSet attrs) {
        super(context, attrs, false, false, 1);
    }
}

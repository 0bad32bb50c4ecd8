package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;

/** A pane of the mirror tool: the top left quarter as it is. */
public class MirrorTopLeftView extends MirrorView {
    public MirrorTopLeftView(Context context, AttributeSet attrs) {
        super(context, attrs, false, false, 2);
    }
}

package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;

/** A pane of the mirror tool: the left half mirrored. */
public class MirrorRightView extends MirrorView {
    public MirrorRightView(Context context, AttributeSet attrs) {
        super(context, attrs, true, false, 1);
    }
}

package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;

/** A pane of the mirror tool: the top left quarter mirrored left to right. */
public class MirrorTopRightView extends MirrorView {
    public MirrorTopRightView(Context context, AttributeSet attrs) {
        super(context, attrs, true, false, 2);
    }
}

package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;

/** A pane of the mirror tool: the top left quarter turned half round. */
public class MirrorBottomRightView extends MirrorView {
    public MirrorBottomRightView(Context context, AttributeSet attrs) {
        super(context, attrs, true, true, 2);
    }
}

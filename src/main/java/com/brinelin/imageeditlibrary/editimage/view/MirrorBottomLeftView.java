package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;

/** A pane of the mirror tool: the top left quarter mirrored top to bottom. */
public class MirrorBottomLeftView extends MirrorView {
    public MirrorBottomLeftView(Context context, AttributeSet attrs) {
        super(context, attrs, false, true, 2);
    }
}

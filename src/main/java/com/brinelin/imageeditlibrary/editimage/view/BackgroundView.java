package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;

import com.base.common.imagezoom.ImageViewTouch;

/** The background tool's layer under the cut-out subject. */
public class BackgroundView extends ImageViewTouch {
    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

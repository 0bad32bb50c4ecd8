package com.base.common.imagezoom;

import android.content.Context;
import android.util.AttributeSet;

/** An image laid over the photo where it stands, such as a background's front part. */
public class ForgroundImageView extends ImageViewTouch {
    public ForgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

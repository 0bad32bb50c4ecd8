package com.base.common.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The button held down to see the original picture; the screen sets its images and touch handling. */
public class CompareButton extends ImageView {
    public CompareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.bramerel.adjustbody;

import android.content.Context;
import android.util.AttributeSet;

/** The band of the body to slim, chest to hips, marked by two lines like AdjustLegView's. */
public class SlimerWaistView extends AdjustLegView {
    public SlimerWaistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultTop = 0.3f;
        defaultBottom = 0.6f;
        paint.setColor(0xFF35C8F7);
    }
}

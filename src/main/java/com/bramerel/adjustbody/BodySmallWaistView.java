package com.bramerel.adjustbody;

import android.content.Context;
import android.util.AttributeSet;

/** The waist band, slimmed most at its middle, marked by two lines like AdjustLegView's. */
public class BodySmallWaistView extends AdjustLegView {
    public BodySmallWaistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultTop = 0.4f;
        defaultBottom = 0.55f;
        paint.setColor(0xFFF735B9);
    }
}

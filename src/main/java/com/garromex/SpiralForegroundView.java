package com.garromex;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The front half of a spiral, drawn over the person. It stands where the back half stands, so the
 * two halves make one spiral round the person.
 */
public class SpiralForegroundView extends SpiralBackgroundView {
    private SpiralBackgroundView backView;

    public SpiralForegroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpiralBackImage(SpiralBackgroundView view) {
        backView = view;
    }

    /** Takes the back half's placement, which the screen sets first. */
    @Override
    public void refresh() {
        matrix.set(backView.matrix);
        invalidate();
    }
}

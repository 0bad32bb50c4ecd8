package com.adjust;

import android.content.Context;
import android.util.AttributeSet;

/** A RangeSeekBar that stops only at whole values, one step each. */
public class StepInRangeSeekBar extends RangeSeekBar {
    public StepInRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float snap(float value) {
        return Math.round(value);
    }
}

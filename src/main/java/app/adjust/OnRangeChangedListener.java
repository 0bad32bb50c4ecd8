package app.adjust;

import com.adjust.RangeSeekBar;

/** Hears a RangeSeekBar move: from the user's finger (isFromUser) or from setProgress. */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    default void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
    }

    default void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
    }
}

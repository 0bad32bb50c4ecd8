package app.adjust;

import android.view.View;

import com.adjust.AdjustPhotoActivity;
import com.adjust.RangeSeekBar;

/**
 * One of the HSL bars (channel 0 hue, 1 saturation, 2 lightness): a move by the user stores the
 * value for the current colour range and has the HSLView work the picture over with all ranges.
 */
public class HslRangeListener implements OnRangeChangedListener {
    private final AdjustPhotoActivity activity;
    private final int channel;

    public HslRangeListener(AdjustPhotoActivity activity, int channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        if (!isFromUser) {
            return;
        }
        activity.adjustValueText.removeCallbacks(activity.hideValueTask);
        activity.adjustValueText.setVisibility(View.VISIBLE);
        activity.adjustValueText.setText(String.valueOf(Math.round(leftValue)));
        float[] values = activity.hslRangeValues.get(activity.hslImageView.getCurrentRange());
        if (values == null) {
            values = new float[3];
            activity.hslRangeValues.put(activity.hslImageView.getCurrentRange(), values);
        }
        values[channel] = leftValue;
        activity.hslImageView.update(activity.hslRangeValues);
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        activity.adjustValueText.postDelayed(activity.hideValueTask, 500);
    }
}

package app.adjust;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageButton;

import com.adjust.AdjustPhotoActivity;
import com.adjust.HSLView;

/**
 * A colour button of the HSL bar: marks itself, makes its range the one the bars work on, moves
 * the bars to that range's values and paints the hue bar from the range's hue minus the largest
 * shift to plus it, and the saturation bar up to the range's hue.
 */
public class HslColorClickListener implements View.OnClickListener {
    private final AdjustPhotoActivity activity;
    private final HSLView.colorRange range;

    public HslColorClickListener(AdjustPhotoActivity activity, HSLView.colorRange range) {
        this.activity = activity;
        this.range = range;
    }

    @Override
    public void onClick(View view) {
        AdjustPhotoActivity.hideHslButtons(activity);
        ((ImageButton) view).setImageAlpha(255);
        activity.hslImageView.setCurrentRange(range);
        float[] values = activity.hslRangeValues.get(range);
        if (values == null) {
            values = new float[3];
        }
        AdjustPhotoActivity.setHslProgress(activity, values[0], values[1], values[2]);
        float hue = HSLView.RANGE_HUES[range.ordinal()];
        activity.hueBarColors[0] = AdjustPhotoActivity.colorForHue(activity, gradientAngle(hue - HSLView.MAX_HUE_SHIFT));
        activity.hueBarColors[1] = AdjustPhotoActivity.colorForHue(activity, gradientAngle(hue + HSLView.MAX_HUE_SHIFT));
        GradientDrawable hueProgress = (GradientDrawable) activity.hslHueSeekBar.getProgressDrawable();
        hueProgress.setColors(activity.hueBarColors);
        activity.hslHueSeekBar.setProgressDrawable(hueProgress);
        activity.hueGradientColors[1] = AdjustPhotoActivity.colorForHue(activity, gradientAngle(hue));
        GradientDrawable saturationProgress = (GradientDrawable) activity.hslSaturationSeekBar.getProgressDrawable();
        saturationProgress.setColors(activity.hueGradientColors);
        activity.hslSaturationSeekBar.setProgressDrawable(saturationProgress);
    }

    /** The screen's hue gradient runs against the hue: the angle, in radians, that shows this hue. */
    private static float gradientAngle(float hue) {
        return (float) Math.toRadians(((360f - hue) % 360f + 360f) % 360f);
    }
}

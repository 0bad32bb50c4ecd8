package app.adjust;

import com.adjust.AdjustPhotoActivity;

/** The HSL bar's lightness bar. */
public class HslLightnessRangeListener extends HslRangeListener {
    public HslLightnessRangeListener(AdjustPhotoActivity activity) {
        super(activity, 2);
    }
}

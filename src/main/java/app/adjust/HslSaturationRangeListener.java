package app.adjust;

import com.adjust.AdjustPhotoActivity;

/** The HSL bar's saturation bar. */
public class HslSaturationRangeListener extends HslRangeListener {
    public HslSaturationRangeListener(AdjustPhotoActivity activity) {
        super(activity, 1);
    }
}

/*
 * Narrows the picture between the waist band's top and bottom at the bar's strength. The waist and
 * body bars exclude each other: moving this one first sets back the body bar if its step is open.
 */
package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

/** The slim waist bar: narrows the waist band, most at its middle. */
public class SlimWaistProgressListener extends WarpProgressListener {
    public SlimWaistProgressListener(AdjustLegActivity activity) {
        super(activity);
    }

    @Override
    protected void activate() {
        if (activity.slimBodyActive) {
            AdjustLegActivity.resetSlimBody(activity);
        }
        activity.slimWaistActive = true;
    }

    @Override
    protected void warp(int progress) {
        activity.photoView.slimWaist(activity.bodySmallWaistView.top, activity.bodySmallWaistView.bottom, progress);
    }
}

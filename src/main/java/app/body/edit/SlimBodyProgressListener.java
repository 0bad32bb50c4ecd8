/*
 * Squeezes the picture between the body band's top and bottom at the bar's strength. The body and
 * waist bars exclude each other: moving this one first sets back the waist bar if its step is
 * open.
 */
package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

/** The slim body bar: squeezes the body band. */
public class SlimBodyProgressListener extends WarpProgressListener {
    public SlimBodyProgressListener(AdjustLegActivity activity) {
        super(activity);
    }

    @Override
    protected void activate() {
        if (activity.slimWaistActive) {
            AdjustLegActivity.resetWaist(activity);
        }
        activity.slimBodyActive = true;
    }

    @Override
    protected void warp(int progress) {
        activity.photoView.slimBody(activity.slimerWaistView.top, activity.slimerWaistView.bottom, progress);
    }
}

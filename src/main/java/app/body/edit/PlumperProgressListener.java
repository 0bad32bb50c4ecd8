/*
 * Bulges the picture inside both circles at the bar's strength, reading the circles' centres and
 * radius on each move. The flag set in activate lets CircleSizeChangeListener redo the bulge on a
 * resize.
 */
package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

/** The plump bar: bulges the picture inside the two circles. */
public class PlumperProgressListener extends WarpProgressListener {
    public PlumperProgressListener(AdjustLegActivity activity) {
        super(activity);
    }

    @Override
    protected void activate() {
        activity.plumperActive = true;
    }

    @Override
    protected void warp(int progress) {
        activity.photoView.plumpBreast(activity.plumpBreastView.centres, activity.plumpBreastView.radius, progress);
    }
}

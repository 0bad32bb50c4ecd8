package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

/** The leg length bar: stretches the band between the lines, by half at most, or shortens it. */
public class ChangeStrengthProgressListener extends WarpProgressListener {
    public ChangeStrengthProgressListener(AdjustLegActivity activity) {
        super(activity);
    }

    @Override
    protected void activate() {
        activity.changeStrengthActive = true;
    }

    @Override
    protected void warp(int progress) {
        activity.legLineView.stretch = 1 + progress / 100f;
        activity.photoView.stretchLegs(activity.legLineView.top, activity.legLineView.bottom, activity.legLineView.stretch);
        activity.legLineView.invalidate();
    }
}

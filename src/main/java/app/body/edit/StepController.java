package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

/** Runs as the user grabs an overlay's lines or circles: the open step ends and every bar goes back to 0. */
public class StepController implements Runnable {
    private final AdjustLegActivity activity;

    public StepController(AdjustLegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        endStep(activity);
    }

    public static void endStep(AdjustLegActivity activity) {
        activity.photoView.closeStep();
        AdjustLegActivity.resetSlimBody(activity);
        AdjustLegActivity.resetWaist(activity);
        AdjustLegActivity.resetPlumper(activity);
        activity.legLineView.stretch = 1;
        activity.legLineView.invalidate();
    }
}

/*
 * Redoes one step, then calls endStep to close any open step and set every bar back to 0. The undo
 * and redo buttons are refreshed last, for the new place in the history.
 */
package app.body.edit;

import android.view.View;

import com.bramerel.adjustbody.AdjustLegActivity;

/** Redoes the last undone step. */
public class NextClickListener implements View.OnClickListener {
    private final AdjustLegActivity activity;

    public NextClickListener(AdjustLegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.photoView.redo();
        StepController.endStep(activity);
        activity.updateLastNextButtons();
    }
}

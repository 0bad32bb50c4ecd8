/*
 * Undoes one step, then calls endStep to close any open step and set every bar back to 0. The undo
 * and redo buttons are refreshed last, for the new place in the history.
 */
package app.body.edit;

import android.view.View;

import com.bramerel.adjustbody.AdjustLegActivity;

/** Undoes the last step. */
public class LastClickListener implements View.OnClickListener {
    private final AdjustLegActivity activity;

    public LastClickListener(AdjustLegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.photoView.undo();
        StepController.endStep(activity);
        activity.updateLastNextButtons();
    }
}

/*
 * Adds nothing to StepController, so the circles end a step exactly as the other overlays'
 * controllers do.
 */
package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

/** The circles' controller. See StepController. */
public class PlumpBreastSeekBarController extends StepController {
    public PlumpBreastSeekBarController(AdjustLegActivity activity) {
        super(activity);
    }
}

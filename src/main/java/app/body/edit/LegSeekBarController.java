package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

/** The longer legs lines' controller. See StepController. */
public class LegSeekBarController extends StepController {
    public LegSeekBarController(AdjustLegActivity activity) {
        super(activity);
    }
}

package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

/** The waist band's controller. See StepController. */
public class BodySmallWaistSeekBarController extends StepController {
    public BodySmallWaistSeekBarController(AdjustLegActivity activity) {
        super(activity);
    }
}

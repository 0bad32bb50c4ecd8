package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

/** The body band's controller. See StepController. */
public class SlimerWaistSeekBarController extends StepController {
    public SlimerWaistSeekBarController(AdjustLegActivity activity) {
        super(activity);
    }
}

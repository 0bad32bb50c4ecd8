/*
 * Adds nothing to CompareTouchListener, so the button shows the backup picture only while held.
 */
package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

/** The compare button: as CompareTouchListener. */
public class CompareButtonTouchListener extends CompareTouchListener {
    public CompareButtonTouchListener(AdjustLegActivity activity) {
        super(activity);
    }
}

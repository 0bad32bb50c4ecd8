/*
 * Sets the picture view's compare bitmap to the backup picture when a touch goes down and clears
 * it when the touch ends.
 */
package app.body.edit;

import android.view.MotionEvent;
import android.view.View;

import com.bramerel.adjustbody.AdjustLegActivity;

/** Shows the original picture while the finger is down. */
public class CompareTouchListener implements View.OnTouchListener {
    private final AdjustLegActivity activity;

    public CompareTouchListener(AdjustLegActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            activity.photoView.setCompareBitmap(activity.backupBitmap);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            activity.photoView.setCompareBitmap(null);
        }
        // Returning true claims the whole gesture, so the UP or CANCEL comes back here.
        return true;
    }
}

/*
 * Restores the main menu after a tool is applied: the compare button shows, zooming on the picture
 * is back on, and all seven tool value labels are hidden.
 */
package beauty.edit.core.support;

import android.view.View;
import android.widget.TextView;

import image.beauty.com.imagebeauty.BeautyActivity;

/** After a tool is applied: the menu's compare button and zoom come back, the tool's value texts go. */
public class ShowViewRunnable implements Runnable {
    private final BeautyActivity activity;

    public ShowViewRunnable(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Does nothing unless the screen is in mode 0 and the compare button exists, so it has no
        // effect while another mode is showing.
        if (activity.currentMode != 0 || activity.compareButton == null) {
            return;
        }
        activity.compareButton.setVisibility(View.VISIBLE);
        activity.mainImage.setScaleEnabled(true);
        for (TextView text : new TextView[]{activity.filterAlphaText, activity.smootherAlphaText, activity.brightAlphaText,
                activity.toneAlphaText, activity.faceliftAlphaText, activity.enlargerAlphaText, activity.decorAlphaText}) {
            text.setVisibility(View.GONE);
        }
    }
}

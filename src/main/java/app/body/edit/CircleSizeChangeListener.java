/*
 * Resizes both circles as the size bar moves. While a plump step is open, it redoes the bulge with
 * the new radius at the plump bar's present strength and commits it at once.
 */
package app.body.edit;

import android.widget.SeekBar;

import com.bramerel.adjustbody.AdjustLegActivity;

/** The circle size bar: sizes both circles; an open plump step follows the new size. */
public class CircleSizeChangeListener implements SeekBar.OnSeekBarChangeListener {
    private final AdjustLegActivity activity;

    public CircleSizeChangeListener(AdjustLegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.plumpBreastView.setSizeProgress(progress);
        // plumperActive is set by PlumperProgressListener.activate once the plump bar is moved;
        // until then a resize only moves the circles.
        if (activity.plumperActive) {
            activity.photoView.plumpBreast(activity.plumpBreastView.centres, activity.plumpBreastView.radius, activity.plumperSeekBar.getProgress());
            activity.photoView.commitStep();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

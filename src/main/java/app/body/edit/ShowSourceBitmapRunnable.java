package app.body.edit;

import android.graphics.Point;

import com.bramerel.adjustbody.AdjustLegActivity;

/** Runs once the picture shows: it is the first point of the history, and undo and redo show as unavailable. */
public class ShowSourceBitmapRunnable implements Runnable {
    private final AdjustLegActivity activity;

    public ShowSourceBitmapRunnable(AdjustLegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.addPoint(new Point(activity.workingBitmap.getWidth(), activity.workingBitmap.getHeight()));
        activity.updateLastNextButtons();
    }
}

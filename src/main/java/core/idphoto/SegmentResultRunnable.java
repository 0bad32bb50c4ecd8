package core.idphoto;

import android.graphics.RectF;

import com.braviro.IdPhotoActivity;

/**
 * Shows the segmented photo once it is loaded: the crop rectangle, the person view's frame, comes
 * to be, and the first size (295 × 413 px) lays out the photo area and the person in it.
 */
public class SegmentResultRunnable implements Runnable {
    private final IdPhotoActivity activity;

    public SegmentResultRunnable(IdPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cropRect = new RectF();
        activity.sizeItem1.performClick();
    }
}

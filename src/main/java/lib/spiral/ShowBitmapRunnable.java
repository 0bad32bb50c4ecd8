package lib.spiral;

import com.garromex.SpiralActivity;

/** Puts the screen's spiral, its back and front halves, round the person in the photo's rectangle. */
public class ShowBitmapRunnable implements Runnable {
    private final SpiralActivity activity;

    public ShowBitmapRunnable(SpiralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.backView.reset();
        activity.backView.setImageRect(activity.imageRect);
        activity.backView.setSpiralBitmap(activity.backBitmap);
        activity.backView.refresh();
        activity.frontView.reset();
        activity.frontView.setImageRect(activity.imageRect);
        activity.frontView.setSpiralBitmap(activity.frontBitmap);
        activity.frontView.refresh();
    }
}

package lib.spiral;

import com.garromex.SpiralActivity;

/**
 * Once the photo is laid out: where it stands in the image layout, the rectangle that the spirals
 * fill and the save crops to.
 */
public class ShowResultRunnable implements Runnable {
    private final SpiralActivity activity;

    public ShowResultRunnable(SpiralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.imageRect = activity.backImage.getBitmapRect();
    }
}

package base.image.edit.tiltshift;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import app.bitmap.util.BitmapUtils;

/** The tilt-shift panel's blur and pinch measure. */
public class BlurUtils {
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        return BitmapUtils.blurBitmap(bitmap, radius);
    }

    /** The distance between the first two fingers. */
    public static double getPointerDistance(MotionEvent event) {
        return Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}

package image.beauty.com.imagebeauty.points;

import android.content.Context;

import nu.pattern.OpenCV;
import vision.cv.loader.LoaderCallback;

/** Starts OpenCV for the screens that use it. */
public class BlushKeyPoint {
    private static boolean openCvLoaded;

    public static boolean isOpenCvLoaded() {
        return openCvLoaded;
    }

    /**
     * Loads OpenCV's native library, the one the OpenCV jar carries for this machine, once, and
     * tells the callback: 0 loaded, 255 failed. The jar's version serves whatever version is asked.
     */
    public static void initOpenCvAsync(String version, Context context, LoaderCallback callback) {
        try {
            OpenCV.loadLocally();
            openCvLoaded = true;
        } catch (RuntimeException | LinkageError e) {
            openCvLoaded = false;
        }
        callback.onStatus(openCvLoaded ? 0 : 255);
    }
}

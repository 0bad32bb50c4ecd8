package app.base.common;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.FileOutputStream;

/**
 * Static helpers shared by the screens: which host app this build is, window styling and bitmap
 * work.
 */
public class AppUtils {
    /** The package of this build, the cut-background app. */
    public static final String CUT_BACKGROUND_PACKAGE = "com.lorlalin.background.editor";

    /** True when the screens run inside the cut-background app, which picks its own layouts. */
    public static boolean isCutBackgroundApp(String packageName) {
        return CUT_BACKGROUND_PACKAGE.equals(packageName);
    }

    /** The poster maker is another host of these screens; this build is not it. */
    public static boolean isPosterMakerApp(String packageName) {
        return false;
    }

    /** The art-cam editor is another host of these screens; this build is not it. */
    public static boolean isArtCamEditorApp(String packageName) {
        return false;
    }

    /** Same as isCutBackgroundApp. */
    public static boolean isCutBackground(String packageName) {
        return isCutBackgroundApp(packageName);
    }

    /** Same as isPosterMakerApp. */
    public static boolean isPosterMaker(String packageName) {
        return isPosterMakerApp(packageName);
    }

    /** Same as isPosterMakerApp. */
    public static boolean isPosterVariant(String packageName) {
        return isPosterMakerApp(packageName);
    }

    /** Same as isArtCamEditorApp. */
    public static boolean isArtApp(String packageName) {
        return isArtCamEditorApp(packageName);
    }

    /** This build shows ads, so its ad and purchase gates apply. */
    public static boolean isAdSupported(String packageName) {
        return true;
    }

    /** This build is the main variant, whose effects past the free ones need an ad. */
    public static boolean isMainVariant(String packageName) {
        return true;
    }

    /** Variants R and Q are other hosts, free of ads; this build is neither. */
    public static boolean isVariantR(String packageName) {
        return false;
    }

    public static boolean isVariantQ(String packageName) {
        return false;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Cuts the given rectangle out of a bitmap, kept inside its bounds. With recycleSource the
     * source, a temporary snapshot in every caller, is recycled afterwards.
     */
    public static Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height, boolean recycleSource) {
        x = Math.max(0, x);
        y = Math.max(0, y);
        Bitmap result = Bitmap.createBitmap(source, x, y, Math.min(width, source.getWidth() - x), Math.min(height, source.getHeight() - y));
        if (recycleSource && result != source) {
            source.recycle();
        }
        return result;
    }

    /** Writes a bitmap to the file at path in the given format; false if it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}

package app.base.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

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

    /** Same as isCutBackgroundApp. */
    public static boolean isCutBgPackage(String packageName) {
        return isCutBackgroundApp(packageName);
    }

    /** Same as isPosterMakerApp. */
    public static boolean isPosterPackage(String packageName) {
        return isPosterMakerApp(packageName);
    }

    /** Same as isArtCamEditorApp. */
    public static boolean isArtCamPackage(String packageName) {
        return isArtCamEditorApp(packageName);
    }

    /** The package of the "cuji" host for the given name; that host is not this build, so the name is kept. */
    public static String resolvePackageName(String packageName) {
        return packageName;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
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

    /** Other hosts of these screens (two video editors, the standard app); this build is none. */
    public static boolean isVideoEditor(String packageName) {
        return false;
    }

    public static boolean isNiceVideoEditor(String packageName) {
        return false;
    }

    public static boolean isStandardApp(String packageName) {
        return false;
    }

    /** This build shows ads and sells their removal, so its purchase gates stay in force. */
    public static boolean isAdApp(String packageName) {
        return true;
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

    /** Scrolls the list smoothly to the item, centring it where its layout manager does. */
    public static void centerItem(RecyclerView list, int position) {
        if (list != null) list.smoothScrollToPosition(position);
    }

    /** Same as centerItem. */
    public static void markSelected(RecyclerView list, int position) {
        centerItem(list, position);
    }
}

package app.base.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    /** "animal cute" reads "Animal Cute". */
    public static CharSequence formatTitle(String text) {
        StringBuilder title = new StringBuilder(text);
        for (int i = 0; i < title.length(); i++) {
            if (i == 0 || title.charAt(i - 1) == ' ') {
                title.setCharAt(i, Character.toUpperCase(title.charAt(i)));
            }
        }
        return title;
    }

    /** Extracts every entry of the zip into destDir, folders included. */
    public static void unzip(String zipPath, String destDir) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    in.transferTo(out);
                }
            }
        }
    }
}

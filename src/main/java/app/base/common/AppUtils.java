package app.base.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;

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

    public static boolean isCutBgApp(String packageName) {
        return isCutBackgroundApp(packageName);
    }

    /** Camera and photo-editor apps that host these screens and save into their own DCIM folders; this build is none. */
    public static boolean isOneS20Camera(String packageName) {
        return false;
    }

    public static boolean isCoolOsCam(String packageName) {
        return false;
    }

    public static boolean isCoolMiCamera(String packageName) {
        return false;
    }

    public static boolean isOneS24Camera(String packageName) {
        return false;
    }

    public static boolean isS24Camera(String packageName) {
        return false;
    }

    public static boolean isSCamera2(String packageName) {
        return false;
    }

    public static boolean isMixCamera(String packageName) {
        return false;
    }

    public static boolean isOneHwCamera(String packageName) {
        return false;
    }

    public static boolean isPhotoEditor(String packageName) {
        return false;
    }

    public static boolean isOs14Camera(String packageName) {
        return false;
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

    /** Decodes a picture file in shared storage. */
    public static Bitmap decodeBitmap(Context context, String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static boolean savePngToAlbum(Context context, Bitmap bitmap, String fileName, String dir) {
        return saveToAlbum(context, bitmap, fileName, dir, Bitmap.CompressFormat.PNG, "image/png");
    }

    public static boolean saveJpgToAlbum(Context context, Bitmap bitmap, String fileName, String dir) {
        return saveToAlbum(context, bitmap, fileName, dir, Bitmap.CompressFormat.JPEG, "image/jpeg");
    }

    /** Adds the picture to the media store under DCIM/dir (DCIM itself when dir is null). */
    private static boolean saveToAlbum(Context context, Bitmap bitmap, String fileName, String dir, Bitmap.CompressFormat format, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + (dir == null ? "" : "/" + dir));
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}

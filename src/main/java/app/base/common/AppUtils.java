package app.base.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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

    /** Opens a picture named by a file path or, on newer systems, a content:// uri. */
    public static InputStream openStream(Context context, String path) throws IOException {
        return path.startsWith("content:") ? context.getContentResolver().openInputStream(Uri.parse(path)) : new FileInputStream(path);
    }

    public static Bitmap decodeBitmap(Context context, String path) {
        return decodeBitmap(context, path, null);
    }

    /** Decodes a picture (file path or content uri); null when it can't be read. */
    public static Bitmap decodeBitmap(Context context, String path, BitmapFactory.Options options) {
        try (InputStream in = openStream(context, path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }

    /** Adds a PNG to the shared pictures as DCIM/folder/fileName; false when it can't be written. */
    public static boolean savePngToAlbum(Context context, Bitmap bitmap, String fileName, String folder) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + folder);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}

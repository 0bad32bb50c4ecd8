package app.bitmap.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import app.base.common.AppUtils;
import lib.imageedit.editor.module.store.download.PackCallback;
import okhttp3.Response;

/** Decoding, scaling and writing pictures. */
public class BitmapUtils {
    /** Decodes the file at path, halved as often as it stays at least width by height. */
    public static Bitmap decodeSampledBitmap(Context context, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampled(Context context, String path, int width, int height) {
        return decodeSampledBitmap(context, path, width, height);
    }

    /** The bitmap shrunk, proportions kept, to fit inside width by height; a smaller one is kept. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        return scaleBitmap(bitmap, width, height);
    }

    public static boolean savePng(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    public static boolean saveJpg(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            return false;
        }
    }

    /** The files of a filter group, kept in dir/group, in name order; none when it isn't there. */
    public static String[] getFilterFilePaths(String dir, String group) {
        File[] files = new File(dir, group).listFiles();
        if (files == null) return new String[0];
        Arrays.sort(files);
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) paths[i] = files[i].getAbsolutePath();
        return paths;
    }

    /**
     * Downloads a filter pack's zip (as fileName, in the cache) and unpacks it into dir, then sets
     * the preference key to 1. The callback hears of it on the main thread, unless the activity
     * is gone by then.
     */
    public static void downloadFilterPack(Context context, String url, String dir, String fileName, String key, PackCallback callback, Activity activity) {
        callback.onStart();
        new GetRequest<File>(url).tag(key).execute(new FileCallback(context.getCacheDir().getAbsolutePath(), fileName) {
            @Override
            public File convertResponse(Response response) throws Exception {
                File zip = super.convertResponse(response);
                try {
                    AppUtils.unzip(zip.getAbsolutePath(), dir);
                } finally {
                    zip.delete();
                }
                return zip;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, 1).apply();
                if (!activity.isDestroyed()) callback.onSuccess();
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<File> response) {
                target.delete();
                if (!activity.isDestroyed()) callback.onError();
            }
        });
    }

    /** Same as downloadFilterPack: the editor's shape frames come the same way. */
    public static void downloadFile(Context context, String url, String dir, String fileName, String key, PackCallback callback, Activity activity) {
        downloadFilterPack(context, url, dir, fileName, key, callback, activity);
    }

    /** A copy blurred by three box passes of radius pixels each way, close to a Gaussian; an unblurred copy for 0. */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h], buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; radius > 0 && pass < 3; pass++) {
            boxBlurRows(pixels, buffer, w, h, radius);
            boxBlurRows(buffer, pixels, h, w, radius);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Averages each row of src (w wide, h high) over 2r+1 pixels, edges repeated, and writes it transposed into dst. */
    private static void boxBlurRows(int[] src, int[] dst, int w, int h, int r) {
        int window = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w, a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = src[row + Math.min(Math.max(i, 0), w - 1)];
                a += c >>> 24;
                red += c >> 16 & 255;
                g += c >> 8 & 255;
                b += c & 255;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = (a / window) << 24 | (red / window) << 16 | (g / window) << 8 | b / window;
                int out = src[row + Math.max(x - r, 0)], in = src[row + Math.min(x + r + 1, w - 1)];
                a += (in >>> 24) - (out >>> 24);
                red += (in >> 16 & 255) - (out >> 16 & 255);
                g += (in >> 8 & 255) - (out >> 8 & 255);
                b += (in & 255) - (out & 255);
            }
        }
    }
}

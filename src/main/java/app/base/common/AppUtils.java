package app.base.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.base.common.util.FileUtils2;
import app.bitmap.util.BitmapUtils;
import shared.app.base.common.MediaScanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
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

    /** Scrolls the list smoothly to the item, centring it where its layout manager does. */
    public static void centerItem(RecyclerView list, int position) {
        if (list != null) list.smoothScrollToPosition(position);
    }

    /** Same as centerItem. */
    public static void markSelected(RecyclerView list, int position) {
        centerItem(list, position);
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
            String base = new File(destDir).getCanonicalPath();
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                File file = new File(destDir, entry.getName());
                String target = file.getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry lies outside " + destDir + ": " + entry.getName());
                }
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

    // Media files: Uris for a path, saving into the DCIM albums, media scans.

    /**
     * The media store's content Uri of a video file in shared storage, which scoped storage lets
     * the app read; a file Uri for any other file.
     */
    public static Uri getUriForPath(Context context, String path) {
        return getMediaUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    /** The same for a picture. */
    public static Uri getImageUri(Context context, String path) {
        return getMediaUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    private static Uri getMediaUri(Context context, Uri collection, String path) {
        try (Cursor cursor = context.getContentResolver().query(collection,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(collection, cursor.getString(0));
            }
        } catch (RuntimeException ignored) {
        }
        return Uri.fromFile(new File(path));
    }

    public static Uri getVideoUri(Context context, String path) {
        return getUriForPath(context, path);
    }

    /** A picture rather than a video, told by the file's extension. */
    public static boolean isImage(String path) {
        return !path.toLowerCase(Locale.US).matches(".*\\.(mp4|3gp|mkv|webm|mov|avi)");
    }

    public static Uri getFileUri(Context context, String path) {
        return getUriForPath(context, path);
    }

    /** A content Uri other apps may read the file through (the manifest's FileProvider). */
    public static Uri getFileProviderUri(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    /** Writes the bitmap, as a JPEG or by its name's extension a PNG, into the album DCIM/folder; false when it can't. */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String fileName, String folder) {
        return saveToAlbum(context, bitmap, fileName, folder, fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
    }

    /** Adds the bitmap to the shared pictures as DCIM/folder/fileName (DCIM itself with no folder); false when it can't be written. */
    private static boolean saveToAlbum(Context context, Bitmap bitmap, String fileName, String folder, Bitmap.CompressFormat format) {
        String mimeType = format == Bitmap.CompressFormat.PNG ? "image/png" : "image/jpeg";
        try (OutputStream out = openAlbumFile(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileName, mimeType, folder)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies a video file into the album DCIM/folder under the given name. */
    public static void saveVideoToAlbum(Context context, String srcPath, String displayName, String folder) throws IOException {
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = openAlbumFile(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, displayName, "video/mp4", folder)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static OutputStream openAlbumFile(Context context, Uri collection, String name, String mimeType, String folder) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + (folder == null ? "" : File.separator + folder));
        Uri uri = context.getContentResolver().insert(collection, values);
        OutputStream out = uri == null ? null : context.getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("The media store took no " + name);
        }
        return out;
    }

    public static void scanMediaFile(Context context, String path) {
        new MediaScanner(context, path);
    }

    public static void notifyMediaScanner(Context context, String path) {
        scanMediaFile(context, path);
    }

    public static void scanFile(Context context, String path) {
        scanMediaFile(context, path);
    }

    /** A sticker (or a recent sticker's file) is there to use when its file is on disk. */
    public static boolean fileExists(Context context, String path) {
        return FileUtils2.isFileExists(path);
    }

    public static boolean isStickerAvailable(Context context, String path) {
        return fileExists(context, path);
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

    public static boolean savePngToAlbum(Context context, Bitmap bitmap, String fileName, String folder) {
        return saveToAlbum(context, bitmap, fileName, folder, Bitmap.CompressFormat.PNG);
    }

    public static boolean saveJpgToAlbum(Context context, Bitmap bitmap, String fileName, String folder) {
        return saveToAlbum(context, bitmap, fileName, folder, Bitmap.CompressFormat.JPEG);
    }

    /** Same as isPosterMakerApp. */
    public static boolean isPosterApp(String packageName) {
        return isPosterMakerApp(packageName);
    }

    /** The whole display; with no window at hand, the display metrics the system reports. */
    public static int getRealScreenWidth() {
        return getScreenWidth();
    }

    public static int getRealScreenHeight() {
        return getScreenHeight();
    }

    /** Where the text editor caches the downloaded font list. */
    public static String getFontConfigDir(Context context) {
        return context.getExternalFilesDir(null) + "/font_config";
    }

    /** Where the text editor keeps downloaded fonts. */
    public static String getFontDir(Context context) {
        return context.getExternalFilesDir(null) + "/fonts";
    }

    // The beauty screen: host checks under its names, view capture, its result hand-over.

    public static boolean isPhotoEditorApp(String packageName) {
        return isPhotoEditor(packageName);
    }

    public static boolean isCoolOsCamApp(String packageName) {
        return isCoolOsCam(packageName);
    }

    public static boolean isS24CameraApp(String packageName) {
        return isS24Camera(packageName);
    }

    public static boolean isCoolMiCameraApp(String packageName) {
        return isCoolMiCamera(packageName);
    }

    public static boolean isOneS20CameraApp(String packageName) {
        return isOneS20Camera(packageName);
    }

    public static boolean isOneS24CameraApp(String packageName) {
        return isOneS24Camera(packageName);
    }

    public static boolean isSCamera2App(String packageName) {
        return isSCamera2(packageName);
    }

    public static boolean isMixCameraApp(String packageName) {
        return isMixCamera(packageName);
    }

    public static boolean isOneHwCameraApp(String packageName) {
        return isOneHwCamera(packageName);
    }

    public static boolean isOs14CameraApp(String packageName) {
        return isOs14Camera(packageName);
    }

    /** Pictures and face data a screen hands to the next; the beauty screen drops them on leaving. */
    public static Bitmap sharedBitmap, sharedMaskBitmap;
    public static Object sharedFaceData, sharedResult;

    /** The navigation bar in the screens' dark colour, as the status bar. */
    public static void initWindowStyle(Activity activity) {
        activity.getWindow().setNavigationBarColor(android.graphics.Color.BLACK);
    }

    /** What the view shows, drawn into a bitmap of its size. */
    public static Bitmap viewToBitmap(android.view.View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height) {
        return cropBitmap(source, x, y, width, height, false);
    }

    /** Hands the saved picture's path back to the screen that opened this one, and closes it. */
    public static void openResult(Activity activity, String outputPath) {
        activity.setResult(Activity.RESULT_OK, new android.content.Intent().putExtra("extra_output", outputPath));
        activity.finish();
    }

    public static boolean savePngToGallery(Context context, Bitmap bitmap, String fileName, String folder) {
        return savePngToAlbum(context, bitmap, fileName, folder);
    }

    public static boolean saveJpgToGallery(Context context, Bitmap bitmap, String fileName, String folder) {
        return saveJpgToAlbum(context, bitmap, fileName, folder);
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

    /** Writes a bitmap to the file at path in the given format; false if it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        return format == Bitmap.CompressFormat.PNG ? BitmapUtils.savePng(bitmap, path) : BitmapUtils.saveJpg(bitmap, path);
    }

    public static void unzipFile(String zipPath, String destDir) throws IOException {
        unzip(zipPath, destDir);
    }

    public static boolean saveBitmapPng(Context context, Bitmap bitmap, String fileName, String folder) {
        return savePngToAlbum(context, bitmap, fileName, folder);
    }

    public static boolean saveBitmapJpg(Context context, Bitmap bitmap, String fileName, String folder) {
        return saveJpgToAlbum(context, bitmap, fileName, folder);
    }

    /** The editor's: a cut of a bitmap, kept; the file an incoming uri names; leaving it. */
    public static Bitmap clipBitmap(Bitmap source, int x, int y, int width, int height) {
        return cropBitmap(source, x, y, width, height, false);
    }

    public static File uriToFile(Uri uri) {
        return new File(uri.getPath());
    }

    public static void exitEditor(Activity activity, String outputPath) {
        activity.finish();
        activity.overridePendingTransition(0, com.lorlalin.background.editor.R.anim.activity_out);
    }

    public static void scrollToCenter(RecyclerView list, int position) {
        centerItem(list, position);
    }

    public static void scrollRecyclerTo(RecyclerView list, int position) {
        centerItem(list, position);
    }

    public static int getScreenWidth(Context context) {
        return getScreenWidth();
    }

    /** The home screen's: an album save, a picture's media store Uri, an asset copied to a file (API 29 and later). */
    public static void saveBitmapToAlbum(Context context, Bitmap bitmap, String fileName, String folder) {
        saveBitmapToGallery(context, bitmap, fileName, folder);
    }

    public static Uri getImageContentUri(Context context, String path) {
        return getImageUri(context, path);
    }

    public static void copyAssetFile(Context context, String asset, String path) throws IOException {
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(path)) {
            android.os.FileUtils.copy(in, out);
        }
    }

    public static Bitmap blur(Bitmap bitmap, float radius) {
        return BitmapUtils.blurBitmap(bitmap, Math.round(radius));
    }
}

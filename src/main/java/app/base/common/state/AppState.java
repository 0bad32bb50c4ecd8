package app.base.common.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import app.base.common.AppUtils;

import java.io.InputStream;

/** State that the screens share while the app runs. */
public class AppState {
    public static boolean active;
    /** Leave a screen without asking first. Nothing sets it yet. */
    public static boolean skipExitDialog;
    /** The cut-out the background tool hands to the outline and cut-out edit screens. */
    public static Bitmap cutoutBitmap;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The album saves go to: DCIM/Camera when set, else DCIM/cool cutout. Nothing sets it yet. */
    public static boolean cameraFolder;

    public static boolean useCameraFolder() {
        return cameraFolder;
    }

    public static boolean isCameraChannel() {
        return useCameraFolder();
    }

    public static boolean isCameraFolderSelected() {
        return useCameraFolder();
    }

    /** Cut-out state: the photo is still as loaded; undo ends at the recognized cut-out; the loaded photo. */
    public static boolean isOriginalImage, useRecognizedBitmap;

    public static Bitmap sourceBitmap;

    /** The EXIF rotation of a picture in degrees (0, 90, 180, 270); 0 when it has none or can't be read. */
    public static int getOrientation(Context context, String path) {
        try (InputStream in = AppUtils.openStream(context, path)) {
            return new ExifInterface(in).getRotationDegrees();
        } catch (Exception e) {
            return 0;
        }
    }

    public static int readRotation(Context context, String path) {
        return getOrientation(context, path);
    }

    public static Bitmap decodeBitmap(Context context, String path) {
        return AppUtils.decodeBitmap(context, path);
    }

    /** A copy turned clockwise by degrees, or the bitmap itself for 0. */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (degrees % 360 == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** True for a path in shared storage rather than in an app's private folders. */
    public static boolean isPublicPath(String path) {
        return path.startsWith(Environment.getExternalStorageDirectory().getPath()) && !path.contains("/Android/data/");
    }

    /**
     * The beauty screen: whether the picture is saved (or leaving needs no asking), whether it came
     * as a single image, and whether the face points it asked the home screen for have come.
     */
    public static boolean isSaved, forceSaved, fromSingleImage;
    public static volatile boolean faceDetectFinished;
    /** Whether the editor has been entered; the home screen clears it when it shows again. */
    public static boolean enteredEditor;

    public static int getRotationDegrees(Context context, String path) {
        return getOrientation(context, path);
    }

    public static boolean isSystemCameraFolder() {
        return useCameraFolder();
    }

    public static int getRotationDegree(Context context, String path) {
        return getOrientation(context, path);
    }

    /** The picture at path, turned upright by its EXIF rotation; null when it can't be read. */
    public static Bitmap loadBitmap(Context context, String path) {
        return rotateBitmap(getOrientation(context, path), AppUtils.decodeBitmap(context, path));
    }

    /** A cut-out result's next screen is starting, so its buttons wait; cleared when the result shows again. */
    public static boolean processing;

    public static boolean hasNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    /** The spiral screen's photo could not be loaded, so back leaves without asking. */
    public static boolean loadFailed;

    /** The ID photo screen's photo could not be loaded, so back leaves without asking. */
    public static boolean loadError;

    /** The photo comes back from the beauty screen: it is shown as it is, with no segmentation. */
    public static boolean fromBeauty;

    public static boolean useCameraDirectory() {
        return useCameraFolder();
    }

    public static int readExifOrientation(Context context, String path) {
        return getOrientation(context, path);
    }

    /** The editor: the photo is as opened (leaving asks nothing), or counts as such; it is loaded. */
    public static boolean isUnchanged, forceUnchanged, isImageLoaded;
    /** The editor's menu: its slide-in is due, how often it played, and whether its buttons answer. */
    public static boolean showMenuAnim;
    public static int menuAnimCount;
    public static boolean clickEnabled = true;

    public static boolean isSaveToCamera() {
        return useCameraFolder();
    }

    // The editor's background tool: whether the photo is already a cut-out, whether the cut-out is
    // ready, the photo as the tool opened, and the last background of each kind.
    public static boolean backgroundChanged, alreadySegmented, cutoutReady;
    public static Bitmap originalBitmap, localBackground, imageBackground, onlineBackground, onlineOverlay;

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static int getRotation(Context context, String path) {
        return getOrientation(context, path);
    }
}

package app.base.common.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

/** State that the screens share while the app runs. */
public class AppState {
    public static boolean active;
    /** The cut-out the background tool hands to the outline and cut-out edit screens. */
    public static Bitmap cutoutBitmap;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** This build saves into its own DCIM folder rather than the camera's. */
    public static boolean useCameraFolder() {
        return false;
    }

    /** True for a path in shared storage rather than in an app's private folders. */
    public static boolean isPublicPath(String path) {
        return path.startsWith(Environment.getExternalStorageDirectory().getPath()) && !path.contains("/Android/data/");
    }

    /** The clockwise rotation, in degrees, that the picture file's EXIF orientation asks for. */
    public static int getOrientation(Context context, String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

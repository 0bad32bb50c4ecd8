package app.base.common.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** State that the screens share while the app runs. */
public class AppState {
    public static boolean active;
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
}

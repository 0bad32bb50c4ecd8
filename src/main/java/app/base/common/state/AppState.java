package app.base.common.state;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** State that the screens share while the app runs. */
public class AppState {
    public static boolean active;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

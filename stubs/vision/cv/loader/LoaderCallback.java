package vision.cv.loader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for OpenCV's Android loader callback (not in OpenCV's desktop jar), under the names the
 * code uses: it gets the loader's status (0 loaded, 2 market error, 3 install cancelled, 4
 * incompatible manager, 255 failed); the listeners of its error dialogs close the screen.
 */
public abstract class LoaderCallback {
    public Context context;

    public LoaderCallback(Context context) {
        this.context = context;
    }

    public abstract void onStatus(int status);

    public void onInstallCanceled() {
        ((Activity) context).finish();
    }

    public static class InitFailedListener implements DialogInterface.OnClickListener {
        public final LoaderCallback callback;

        public InitFailedListener(LoaderCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ((Activity) callback.context).finish();
        }
    }

    public static class MarketErrorListener extends InitFailedListener {
        public MarketErrorListener(LoaderCallback callback) {
            super(callback);
        }
    }

    public static class IncompatibleVersionListener extends InitFailedListener {
        public IncompatibleVersionListener(LoaderCallback callback) {
            super(callback);
        }
    }
}

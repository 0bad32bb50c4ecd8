package app.common.core.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the picture stores while a screen is open (for a screenshot taken of it): the pictures
 * that come in after startTime are kept in recentPaths. stop() unregisters the observers.
 */
public class MediaObserverHelper {
    /** Told of what the helper sees; the screens so far only keep it watching. */
    public interface MediaListener {
    }

    public final Activity context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<String> recentPaths = new ArrayList<>();
    public long startTime;
    public MediaContentObserver internalObserver, externalObserver;
    public MediaListener listener;

    public MediaObserverHelper(Activity activity) {
        context = activity;
    }

    /** Observers are registered and told on the main thread only. */
    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Call on the main thread");
        }
    }

    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    public void stop() {
        for (ContentObserver observer : new ContentObserver[]{internalObserver, externalObserver}) {
            if (observer != null) {
                context.getContentResolver().unregisterContentObserver(observer);
            }
        }
        internalObserver = externalObserver = null;
    }

    public class MediaContentObserver extends ContentObserver {
        public final Uri uri;

        public MediaContentObserver(Uri uri, Handler handler) {
            super(handler);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange, Uri changed) {
            if (changed != null && System.currentTimeMillis() >= startTime) {
                recentPaths.add(changed.toString());
            }
        }
    }
}

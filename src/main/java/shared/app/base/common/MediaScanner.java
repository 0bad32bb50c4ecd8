package shared.app.base.common;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Asks the media scanner to scan one file, so that the gallery adds, updates or drops it. */
public class MediaScanner {
    public MediaScanner(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}

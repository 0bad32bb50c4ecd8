package app.cutout.home;

import com.lorlalin.background.CutoutMainActivity;

/** As StoragePermissionListener, for the media permissions of Android 13 and later. */
public class MediaPermissionListener extends StoragePermissionListener {
    public MediaPermissionListener(CutoutMainActivity activity) {
        super(activity);
    }
}

package app.cutout.home;

import com.lorlalin.background.CutoutMainActivity;

/** As StoragePermissionCallback, for the media permissions of Android 13 and later. */
public class MediaPermissionCallback extends StoragePermissionCallback {
    public MediaPermissionCallback(CutoutMainActivity activity) {
        super(activity);
    }
}

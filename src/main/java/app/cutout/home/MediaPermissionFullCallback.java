package app.cutout.home;

import com.lorlalin.background.CutoutMainActivity;

/** As StoragePermissionFullCallback, for the media permissions of Android 13 and later. */
public class MediaPermissionFullCallback extends StoragePermissionFullCallback {
    public MediaPermissionFullCallback(CutoutMainActivity activity) {
        super(activity);
    }
}

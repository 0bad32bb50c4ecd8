package app.cutout.home;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.common.code.util.PermissionUtils;
import com.lorlalin.background.CutoutMainActivity;

import java.util.List;

/** Refused for good (the system no longer asks), the storage permission opens the app's settings, where it can be allowed. */
public class StoragePermissionFullCallback implements PermissionUtils.FullCallback {
    public final CutoutMainActivity activity;

    public StoragePermissionFullCallback(CutoutMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> granted) {
    }

    @Override
    public void onDenied(List<String> deniedForever, List<String> denied) {
        if (!deniedForever.isEmpty()) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }
}

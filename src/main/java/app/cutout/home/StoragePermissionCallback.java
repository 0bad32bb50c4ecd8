package app.cutout.home;

import android.widget.Toast;

import com.common.code.util.PermissionUtils;
import com.lorlalin.background.CutoutMainActivity;

import app.base.common.toast.ToastUtils;

/** The storage permission's answer: granted, the home screen's next showing makes the album folder; refused, a hint. */
public class StoragePermissionCallback implements PermissionUtils.SimpleCallback {
    public final CutoutMainActivity activity;

    public StoragePermissionCallback(CutoutMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
    }

    @Override
    public void onDenied() {
        ToastUtils.makeText(activity, "Go to Settings>Apps>Cut Background>Permissions to allow storage permission", Toast.LENGTH_SHORT).show();
    }
}

/*
 * Shows the storage permission's rationale dialog when PermissionUtils asks for it, and passes the
 * user's choice back through the ShouldRequest it was given: OK lets the request go on, Cancel
 * stops it.
 */
package app.cutout.home;

import android.app.Activity;
import android.app.AlertDialog;

import com.common.code.util.PermissionUtils;
import com.lorlalin.background.CutoutMainActivity;
import com.lorlalin.background.editor.R;

/** Before asking again for the storage permission: why the app needs it; the user goes on or stops. */
public class StoragePermissionListener implements PermissionUtils.OnRationaleListener {
    public final CutoutMainActivity activity;

    public StoragePermissionListener(CutoutMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void rationale(Activity window, PermissionUtils.ShouldRequest shouldRequest) {
        // Because the dialog cannot be cancelled, back or a tap outside cannot close it
        // unanswered, so one of the two buttons always calls again.
        new AlertDialog.Builder(window)
                .setMessage(R.string.permission_storage_rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> shouldRequest.again(true))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> shouldRequest.again(false))
                .show();
    }
}

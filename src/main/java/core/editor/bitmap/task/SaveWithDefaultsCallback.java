/*
 * Saves from the editor with stored settings. It records the chosen size and format on the
 * activity and has the activity apply its current mode, toasts on error, and tells the background
 * fragment, if any, on cancel.
 */
package core.editor.bitmap.task;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.lorlalin.background.editor.R;

import app.base.common.toast.ToastUtils;
import app.common.base.save.CutoutInfo;
import app.common.base.save.SaveCallback;

/** The editor's save with the stored size and format: as the save dialog's own callback does. */
public class SaveWithDefaultsCallback extends SaveCallback {
    public final EditImageActivity activity;

    public SaveWithDefaultsCallback(EditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSave(CutoutInfo info, boolean keepShowing) {
        // The options are stored before the mode is applied.
        activity.saveOptions = info;
        EditImageActivity.applyCurrentMode(activity);
    }

    @Override
    public void onError() {
        ToastUtils.makeText(activity, R.string.error, 0).show();
    }

    @Override
    public void onCancel() {
        // A cancel with no background fragment open is ignored.
        if (activity.backgroundFragment != null) {
            activity.backgroundFragment.onSaveCancel();
        }
    }
}

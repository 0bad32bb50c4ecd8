/*
 * Scene save callback. It stores the size and format it is handed on the view model and saves the
 * current image, or toasts an error.
 */
package core.scenes;

import android.widget.Toast;

import com.dalvivia.ScenesActivity;
import com.lorlalin.background.editor.R;

import app.base.common.toast.ToastUtils;
import app.common.base.save.CutoutInfo;
import app.common.base.save.SaveCallback;

/** The save with the stored size (quality) and format, the dialog never shown. */
public class QuickSaveCallback extends SaveCallback {
    private final ScenesActivity activity;

    public QuickSaveCallback(ScenesActivity activity, String quality) {
        this.activity = activity;
    }

    @Override
    public void onSave(CutoutInfo info, boolean keepShowing) {
        // The info must be stored first, since the save that follows runs with the view model's
        // settings.
        activity.viewModel.cutoutInfo = info;
        ScenesActivity.saveCurrentImage(activity);
    }

    @Override
    public void onError() {
        ToastUtils.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
    }
}

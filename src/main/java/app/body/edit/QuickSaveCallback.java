/*
 * Takes a save choice and saves at once. The chosen size and format are stored on the screen as
 * saveResult, then scaleAndSave does the saving. A failed choice shows a short error toast.
 */
package app.body.edit;

import android.widget.Toast;

import com.bramerel.adjustbody.AdjustLegActivity;
import com.lorlalin.background.editor.R;

import app.base.common.toast.ToastUtils;
import app.common.base.save.CutoutInfo;
import app.common.base.save.SaveCallback;

/** Saves with the stored size and format, without showing the dialog. */
public class QuickSaveCallback extends SaveCallback {
    private final AdjustLegActivity activity;

    public QuickSaveCallback(AdjustLegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(CutoutInfo result, boolean keepShowing) {
        // keepShowing is not read here; only the size and format are kept.
        activity.saveResult = result;
        AdjustLegActivity.scaleAndSave(activity);
    }

    @Override
    public void onError() {
        ToastUtils.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
    }
}

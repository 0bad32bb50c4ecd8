package app.body.edit;

import android.widget.Toast;

import com.bramerel.adjustbody.AdjustLegActivity;
import com.lorlalin.background.editor.R;

import app.base.common.toast.ToastUtils;

/** Runs after the save's loading dialog has gone: says whether the picture was saved. */
public class SaveDismissTask implements Runnable {
    private final AdjustLegActivity.SaveImageTask task;
    private final Boolean result;

    public SaveDismissTask(AdjustLegActivity.SaveImageTask task, Boolean result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        ToastUtils.makeText(task.loadingDialog.getContext(), result ? R.string.adjust_body_saved : R.string.error, Toast.LENGTH_SHORT).show();
    }
}

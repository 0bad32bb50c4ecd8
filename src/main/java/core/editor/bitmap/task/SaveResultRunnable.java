/*
 * Runs once the editor's save task has finished. It closes the task's progress dialog, then uses
 * the editor's current instance to toast success and leave the editor with the output path, or to
 * toast an error. It does nothing more when no editor instance is current.
 */
package core.editor.bitmap.task;

import android.widget.Toast;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.lorlalin.background.editor.R;

import app.base.common.AppUtils;
import app.base.common.toast.ToastUtils;

/** After the editor's save: closes its progress dialog, then leaves the editor, or tells of the failure. */
public class SaveResultRunnable implements Runnable {
    private final EditImageActivity.SaveTask task;
    private final Boolean saved;

    public SaveResultRunnable(EditImageActivity.SaveTask task, Boolean saved) {
        this.task = task;
        this.saved = saved;
    }

    @Override
    public void run() {
        // Any exception from closing the dialog is swallowed, so the result below is still
        // reported.
        try {
            task.progressDialog.dismiss();
        } catch (Exception e) {
        }
        EditImageActivity activity = EditImageActivity.currentInstance;
        if (activity == null) {
            return;
        }
        // A null result counts as a failure, the same as false.
        if (Boolean.TRUE.equals(saved)) {
            ToastUtils.makeText(activity, R.string.edit_saved, Toast.LENGTH_SHORT).show();
            AppUtils.exitEditor(activity, activity.outputPath);
        } else {
            ToastUtils.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }
}

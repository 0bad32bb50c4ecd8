/*
 * Runs once a save finishes: marks the app state as saved on success and shows a short toast with
 * the saved or the error message.
 */
package beauty.edit.core.support;

import com.lorlalin.background.editor.R;

import app.base.common.state.AppState;
import app.base.common.toast.ToastUtils;
import image.beauty.com.imagebeauty.BeautyActivity;

/** Says how the save went; a saved picture lets the screen close without asking. */
public class SaveResultRunnable implements Runnable {
    private final BeautyActivity activity;
    private final boolean success;

    public SaveResultRunnable(BeautyActivity.SaveImageTask task, Boolean success) {
        activity = task.activity;
        // A null result counts as failure.
        this.success = Boolean.TRUE.equals(success);
    }

    @Override
    public void run() {
        if (success) {
            // This class only ever sets the flag to true, never back.
            AppState.isSaved = true;
        }
        ToastUtils.makeText(activity, success ? R.string.beauty_saved : R.string.error, ToastUtils.LENGTH_SHORT).show();
    }
}

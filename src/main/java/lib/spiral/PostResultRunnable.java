/*
 * Built from a save task and the save's outcome, then run to end that save's progress dialog and
 * show one short toast.
 */
package lib.spiral;

import android.app.Dialog;
import android.widget.Toast;

import com.garromex.SpiralActivity;
import com.lorlalin.background.editor.R;

import app.base.common.toast.ToastUtils;

/** After a save: closes its progress dialog and tells whether the picture was saved. */
public class PostResultRunnable implements Runnable {
    private final Dialog progressDialog;
    private final Boolean saved;
    private final int savedText;

    public PostResultRunnable(SpiralActivity.SaveImageTask task, Boolean saved) {
        // The public path takes the task's own dialog and the spiral-saved text; the protected
        // constructor lets a subclass pass a different text.
        this(task.progressDialog, saved, R.string.spiral_saved);
    }

    protected PostResultRunnable(Dialog progressDialog, Boolean saved, int savedText) {
        this.progressDialog = progressDialog;
        this.saved = saved;
        this.savedText = savedText;
    }

    @Override
    public void run() {
        // A failing dismiss is swallowed, so the toast below still shows.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        // The toast takes the dialog's context: true shows savedText, and false shows
        // R.string.error.
        ToastUtils.makeText(progressDialog.getContext(), saved ? savedText : R.string.error, Toast.LENGTH_SHORT).show();
    }
}

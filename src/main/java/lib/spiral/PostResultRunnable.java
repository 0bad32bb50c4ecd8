package lib.spiral;

import android.widget.Toast;

import com.garromex.SpiralActivity;
import com.lorlalin.background.editor.R;

import app.base.common.toast.ToastUtils;

/** After a save: closes its progress dialog and tells whether the picture was saved. */
public class PostResultRunnable implements Runnable {
    private final SpiralActivity.SaveImageTask task;
    private final Boolean saved;

    public PostResultRunnable(SpiralActivity.SaveImageTask task, Boolean saved) {
        this.task = task;
        this.saved = saved;
    }

    @Override
    public void run() {
        try {
            task.progressDialog.dismiss();
        } catch (Exception e) {
        }
        ToastUtils.makeText(task.progressDialog.getContext(), saved ? R.string.spiral_saved : R.string.error, Toast.LENGTH_SHORT).show();
    }
}

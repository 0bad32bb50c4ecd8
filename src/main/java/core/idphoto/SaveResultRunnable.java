package core.idphoto;

import com.braviro.IdPhotoActivity;
import com.lorlalin.background.editor.R;

import lib.spiral.PostResultRunnable;

/** After a save: closes its progress dialog and tells whether the ID photo was saved. */
public class SaveResultRunnable extends PostResultRunnable {
    public SaveResultRunnable(IdPhotoActivity.SaveTask task, Boolean saved) {
        super(task.progressDialog, saved, R.string.idphoto_saved);
    }
}

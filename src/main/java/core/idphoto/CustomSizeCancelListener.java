package core.idphoto;

import android.app.Dialog;
import android.view.View;

import com.braviro.IdPhotoActivity;

/** Closes the custom size dialog with the size as it was, and puts back the wear it took off. */
public class CustomSizeCancelListener implements View.OnClickListener {
    private final IdPhotoActivity activity;
    private final Dialog dialog;

    public CustomSizeCancelListener(IdPhotoActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.addWearSticker();
    }
}

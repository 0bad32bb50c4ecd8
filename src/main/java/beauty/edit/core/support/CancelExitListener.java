package beauty.edit.core.support;

import android.app.Dialog;
import android.view.View;

import image.beauty.com.imagebeauty.BeautyActivity;

/** "Cancel" in the leave dialog: stay on the beauty screen. */
public class CancelExitListener implements View.OnClickListener {
    private final Dialog dialog;

    public CancelExitListener(BeautyActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}

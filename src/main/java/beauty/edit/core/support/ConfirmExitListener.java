/*
 * Closes the dialog and then the beauty screen, with no enter animation for the screen beneath and
 * activity_out for the one leaving.
 */
package beauty.edit.core.support;

import android.app.Dialog;
import android.view.View;

import com.lorlalin.background.editor.R;

import image.beauty.com.imagebeauty.BeautyActivity;

/** "Exit" in the leave dialog: leave the beauty screen without saving. */
public class ConfirmExitListener implements View.OnClickListener {
    private final BeautyActivity activity;
    private final Dialog dialog;

    public ConfirmExitListener(BeautyActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissed first, so the dialog's window does not outlive its activity.
        dialog.dismiss();
        activity.finish();
        activity.overridePendingTransition(0, R.anim.activity_out);
    }
}

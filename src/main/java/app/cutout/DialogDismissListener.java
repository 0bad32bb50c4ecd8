/*
 * Dismisses the given dialog on a click unless its activity is already finishing, so a late click
 * during teardown does nothing.
 */
package app.cutout;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/** Closes a cut-out screen's guide dialog. */
public class DialogDismissListener implements View.OnClickListener {
    private final Activity activity;
    private final Dialog dialog;

    public DialogDismissListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}

package app.body.edit;

import android.preference.PreferenceManager;
import android.view.View;

import com.bramerel.adjustbody.AdjustLegActivity;

/** Saves with the stored size and format once the user asked not to be asked again, else asks. */
public class SaveClickListener implements View.OnClickListener {
    private final AdjustLegActivity activity;

    public SaveClickListener(AdjustLegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("adjustbody_save_dialog_need_show", true)) {
            activity.showSaveDialog();
        } else {
            AdjustLegActivity.autoSaveWithoutDialog(activity);
        }
    }
}

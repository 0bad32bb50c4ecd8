/*
 * Shows the settings dialog and keeps the save-folder choice in both the preference
 * save_to_camera_folder and the static AppState.cameraFolder. The constructor loads the stored
 * choice into AppState, so creating the listener sets the folder before any save. The checkbox
 * writes both places together.
 */
package app.cutout.home;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lorlalin.background.CutoutMainActivity;
import com.lorlalin.background.editor.R;

import app.base.common.state.AppState;

/**
 * Settings: where the screens save (DCIM/Camera, or DCIM/cool cutout), kept in the preference
 * save_to_camera_folder and read when the home screen starts; and bringing back the save dialogs
 * that were told not to ask again.
 */
public class SettingClickListener implements View.OnClickListener {
    /**
     * Prefixes of the per-screen preferences, each named prefix + "_save_dialog_need_show".
     */
    private static final String[] SAVE_DIALOGS = {"edit", "spiral", "idphoto", "beauty", "adjustbody", "scenes"};
    private final CutoutMainActivity activity;
    private final SharedPreferences prefs;

    public SettingClickListener(CutoutMainActivity activity) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        AppState.cameraFolder = prefs.getBoolean("save_to_camera_folder", false);
    }

    @Override
    public void onClick(View view) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.setting_title)
                .setMultiChoiceItems(new CharSequence[]{activity.getString(R.string.setting_save_to_camera)}, new boolean[]{AppState.useCameraFolder()},
                        (dialog, which, checked) -> {
                            // Updated together with the preference so the running session and the
                            // next start agree.
                            AppState.cameraFolder = checked;
                            prefs.edit().putBoolean("save_to_camera_folder", checked).apply();
                        })
                .setNeutralButton(R.string.setting_ask_save, (dialog, which) -> {
                    SharedPreferences.Editor editor = prefs.edit();
                    for (String screen : SAVE_DIALOGS) {
                        // Setting each flag back to true makes the save dialog of every listed
                        // screen show again.
                        editor.putBoolean(screen + "_save_dialog_need_show", true);
                    }
                    editor.apply();
                })
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

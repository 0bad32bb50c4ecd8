package support.gallery.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

/** The rate dialog's button: the app's page in the store, and the prompt does not come again. */
public class RateClickListener implements View.OnClickListener {
    private final Activity activity;
    private final Dialog dialog;

    /** nowShow, whether the dialog came by itself rather than by the rate button, changes nothing here. */
    public RateClickListener(Activity activity, boolean nowShow, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        openStore(activity);
        dialog.dismiss();
    }

    /** The app's page in the store (the home screen's rate button too); the prompt does not come again. */
    public static void openStore(Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("had_goto_google_play_rate", true).apply();
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}

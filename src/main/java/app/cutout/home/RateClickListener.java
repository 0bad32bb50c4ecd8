package app.cutout.home;

import android.view.View;

import com.lorlalin.background.CutoutMainActivity;

/** Rate: the app's page in the store, as the gallery's rate prompt opens it. */
public class RateClickListener implements View.OnClickListener {
    private final CutoutMainActivity activity;

    public RateClickListener(CutoutMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        support.gallery.core.RateClickListener.openStore(activity);
    }
}

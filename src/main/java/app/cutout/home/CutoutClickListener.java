package app.cutout.home;

import android.view.View;

import com.lorlalin.background.CutoutMainActivity;

/** Cut-out: the picked photo opens in the cut-out screen. */
public class CutoutClickListener extends HomeClickListener implements View.OnClickListener {
    public CutoutClickListener(CutoutMainActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        pick(null, "from_homepage_cutout");
    }
}

package app.cutout.home;

import android.view.View;

import com.lorlalin.background.CutoutMainActivity;

/** Scenes: the picked photo opens in the scenes screen. */
public class ScenesClickListener extends HomeClickListener implements View.OnClickListener {
    public ScenesClickListener(CutoutMainActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        pick(null, "from_homepage_scenes");
    }
}

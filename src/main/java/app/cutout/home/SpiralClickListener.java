package app.cutout.home;

import android.view.View;

import com.lorlalin.background.CutoutMainActivity;

/** Spiral: the picked photo opens in the spiral screen. */
public class SpiralClickListener extends HomeClickListener implements View.OnClickListener {
    public SpiralClickListener(CutoutMainActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        pick(null, "from_homepage_spiral");
    }
}

package app.cutout.home;

import android.view.View;

import com.lorlalin.background.CutoutMainActivity;

/** Dimension (the body's measurements): the picked photo opens in the body shape screen. */
public class DimensionClickListener extends HomeClickListener implements View.OnClickListener {
    public DimensionClickListener(CutoutMainActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        pick("adjust_body");
    }
}

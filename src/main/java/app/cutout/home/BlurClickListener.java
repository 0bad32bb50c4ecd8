package app.cutout.home;

import android.view.View;

import com.lorlalin.background.CutoutMainActivity;

/** Blur: the picked photo opens in the editor's tilt-shift tool. */
public class BlurClickListener extends HomeClickListener implements View.OnClickListener {
    public BlurClickListener(CutoutMainActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        pick(null, "enter_blur");
    }
}

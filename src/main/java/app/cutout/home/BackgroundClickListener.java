package app.cutout.home;

import android.view.View;

import com.lorlalin.background.CutoutMainActivity;

/** Background: the picked photo opens in the editor's background tool. */
public class BackgroundClickListener extends HomeClickListener implements View.OnClickListener {
    public BackgroundClickListener(CutoutMainActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        pick(null, "enter_background");
    }
}

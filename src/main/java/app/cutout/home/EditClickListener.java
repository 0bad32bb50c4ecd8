package app.cutout.home;

import android.view.View;

import com.lorlalin.background.CutoutMainActivity;

/** Edit: the picked photo opens in the editor. */
public class EditClickListener extends HomeClickListener implements View.OnClickListener {
    public EditClickListener(CutoutMainActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        pick(null, "from_homepage_edit");
    }
}

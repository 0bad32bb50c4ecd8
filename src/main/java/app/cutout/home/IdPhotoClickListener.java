package app.cutout.home;

import android.view.View;

import com.lorlalin.background.CutoutMainActivity;

/** ID photo: the picked photo opens in the ID photo screen. */
public class IdPhotoClickListener extends HomeClickListener implements View.OnClickListener {
    public IdPhotoClickListener(CutoutMainActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        pick(null, "from_homepage_idphoto");
    }
}

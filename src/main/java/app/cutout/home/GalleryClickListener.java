package app.cutout.home;

import android.view.View;

import com.lorlalin.background.CutoutMainActivity;

/** Gallery: the picker as the gallery of the saved works. */
public class GalleryClickListener extends HomeClickListener implements View.OnClickListener {
    public GalleryClickListener(CutoutMainActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        pick(null);
    }
}

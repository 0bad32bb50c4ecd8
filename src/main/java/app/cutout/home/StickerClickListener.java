package app.cutout.home;

import android.view.View;

import com.lorlalin.background.CutoutMainActivity;

/** Sticker: the picked photo opens in the editor's sticker tool. */
public class StickerClickListener extends HomeClickListener implements View.OnClickListener {
    public StickerClickListener(CutoutMainActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        pick(null, "enter_sticker");
    }
}

package app.scenes.fragment;

import com.dalvivia.ui.ScenesFragment;
import com.editor.bg.sticker.StickerView;

import app.sticker.core.model.Sticker;

/** A tap on the subject brings back the icons and border a save hid. */
public class StickerListener implements StickerView.OnStickerOperationListener {
    private final ScenesFragment fragment;

    public StickerListener(ScenesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStickerAdded(Sticker sticker) {
    }

    @Override
    public void onStickerClicked(Sticker sticker) {
        fragment.restoreStickerUi();
    }

    @Override
    public void onStickerDeleted(Sticker sticker) {
    }
}

package core.idphoto;

import com.braviro.IdPhotoActivity;
import com.editor.bg.sticker.StickerView;

import app.sticker.core.model.Sticker;

/**
 * The wear canvas's listener. The wear needs no answer to its events: the wear list keeps its
 * mark when the wear is taken off, so that a size change can put the same wear back.
 */
public class WearStickerListener implements StickerView.OnStickerOperationListener {
    public WearStickerListener(IdPhotoActivity activity) {
    }

    @Override
    public void onStickerAdded(Sticker sticker) {
    }

    @Override
    public void onStickerClicked(Sticker sticker) {
    }

    @Override
    public void onStickerDeleted(Sticker sticker) {
    }
}

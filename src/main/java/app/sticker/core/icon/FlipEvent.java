package app.sticker.core.icon;

import com.editor.bg.sticker.StickerView;

/** A tap on the icon mirrors the sticker left to right. */
public class FlipEvent implements StickerIcon.Event {
    @Override
    public void onMove(StickerView view, float x, float y) {
    }

    @Override
    public void onUp(StickerView view) {
        view.flipCurrentSticker();
    }
}

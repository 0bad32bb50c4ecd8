package app.sticker.core.icon;

import com.editor.bg.sticker.StickerView;

/** Dragging the icon scales and turns the sticker about its centre, so the corner follows the finger. */
public class ScaleEvent implements StickerIcon.Event {
    @Override
    public void onMove(StickerView view, float x, float y) {
        view.zoomAndRotateCurrentSticker(x, y);
    }

    @Override
    public void onUp(StickerView view) {
    }
}

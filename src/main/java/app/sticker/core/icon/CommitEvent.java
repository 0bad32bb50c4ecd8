package app.sticker.core.icon;

import com.editor.bg.sticker.StickerView;

/** A tap on the icon is done with the sticker: it is let go, or with enabled deleted. */
public class CommitEvent implements StickerIcon.Event {
    public boolean enabled;

    @Override
    public void onMove(StickerView view, float x, float y) {
    }

    @Override
    public void onUp(StickerView view) {
        if (enabled) {
            view.removeCurrentSticker();
        } else {
            view.deselect();
        }
    }
}

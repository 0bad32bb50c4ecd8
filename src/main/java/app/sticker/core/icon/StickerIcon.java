package app.sticker.core.icon;

import android.graphics.drawable.Drawable;

import com.editor.bg.sticker.StickerView;

/**
 * A button at a corner of the selected sticker, by gravity: 0 left-top, 1 right-top, 2 left-bottom,
 * 3 and above right-bottom. Its event acts when the finger that touched it moves and lifts.
 */
public class StickerIcon {
    public final Drawable drawable;
    public final int gravity;
    public Event iconEvent;

    public StickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public interface Event {
        void onMove(StickerView view, float x, float y);

        void onUp(StickerView view);
    }
}

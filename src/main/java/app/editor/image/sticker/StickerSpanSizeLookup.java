package app.editor.image.sticker;

import androidx.recyclerview.widget.GridLayoutManager;

import com.brinelin.imageeditlibrary.editimage.StickerStoreActivity;

/** A pack's title row spans the store's five columns; a sticker takes one. */
public class StickerSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final StickerStoreActivity activity;

    public StickerSpanSizeLookup(StickerStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        return activity.stickerItems.get(position).type == 0 ? 5 : 1;
    }
}

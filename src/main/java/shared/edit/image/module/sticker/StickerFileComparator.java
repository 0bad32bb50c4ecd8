package shared.edit.image.module.sticker;

import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter;

import java.io.File;
import java.util.Comparator;

/** A pack's files by name, last first; the sticker page reverses them into name order. */
public class StickerFileComparator implements Comparator<File> {
    public final StickerAdapter adapter;

    public StickerFileComparator(StickerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(File f1, File f2) {
        return f2.getName().compareTo(f1.getName());
    }
}

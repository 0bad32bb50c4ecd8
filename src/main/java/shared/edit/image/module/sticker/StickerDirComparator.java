/*
 * Sorts by String.compareTo on bare names, which is case-sensitive and goes character by
 * character, so "10.png" comes before "2.png".
 */
package shared.edit.image.module.sticker;

import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter;

import java.io.File;
import java.util.Comparator;

/** A pack's files in name order. */
public class StickerDirComparator implements Comparator<File> {
    public final StickerAdapter adapter;

    public StickerDirComparator(StickerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(File f1, File f2) {
        return f1.getName().compareTo(f2.getName());
    }
}

package core.image.edit.module.sticker.ninepatch;

import android.graphics.Rect;

import java.nio.ByteBuffer;

/** A nine-patch image's compiled chunk, as read from its bytes: stretch divisions, region colours, padding. */
public class NinePatchChunk {
    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;
    public Rect padding = new Rect();

    /** A nine-patch has stretch divisions in pairs (start, end), at least one pair. */
    public static void checkDivCount(int length) {
        if (length == 0 || (length & 1) != 0) {
            throw new RuntimeException("invalid nine-patch: " + length);
        }
    }

    public static void readIntArray(int[] data, ByteBuffer buffer) {
        for (int i = 0; i < data.length; i++) {
            data[i] = buffer.getInt();
        }
    }
}

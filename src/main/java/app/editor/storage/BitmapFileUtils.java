package app.editor.storage;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes pictures to files. */
public class BitmapFileUtils {
    /**
     * Writes the bitmap to the file as a PNG. A recycled bitmap throws IllegalStateException, a
     * file that can't be written IllegalArgumentException.
     */
    public static void saveBitmap(File file, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

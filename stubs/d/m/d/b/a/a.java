package d.m.d.b.a;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Stand-in for the ML Kit InputImage: a bitmap turned upright by its rotation (0, 90, 180, 270). */
public class a {
    public final Bitmap bitmap;

    private a(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** InputImage.fromBitmap(bitmap, rotationDegrees). */
    public static a a(Bitmap bitmap, int rotationDegrees) {
        if (rotationDegrees % 90 != 0) {
            throw new IllegalArgumentException("Invalid rotation: " + rotationDegrees);
        }
        if (rotationDegrees % 360 == 0) {
            return new a(bitmap);
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationDegrees);
        return new a(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }
}

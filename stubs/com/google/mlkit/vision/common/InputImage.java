/*
 * Rotates a copy of the bitmap; ML Kit instead keeps the bitmap and records its rotation.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Stand-in for the ML Kit InputImage: a bitmap turned upright by its rotation (0, 90, 180, 270). */
public class InputImage {
    public final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        if (rotationDegrees % 90 != 0) {
            throw new IllegalArgumentException("Invalid rotation: " + rotationDegrees);
        }
        if (rotationDegrees % 360 == 0) {
            return new InputImage(bitmap);
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationDegrees);
        return new InputImage(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }
}

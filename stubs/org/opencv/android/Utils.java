package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import java.nio.ByteBuffer;

/**
 * Stand-in for OpenCV's Android Utils (not in OpenCV's desktop jar): copies an ARGB_8888 bitmap's
 * pixels, RGBA as they lie in memory, into a 4-channel 8-bit Mat and back.
 */
public class Utils {
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        mat.create(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
        mat.put(0, 0, pixels.array());
    }

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        byte[] pixels = new byte[(int) mat.total() * 4];
        mat.get(0, 0, pixels);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
    }
}

package com.google.mlkit.vision.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

/**
 * Stand-in for the ML Kit selfie segmenter, whose model can't run here. Its mask takes as the
 * subject every pixel that differs from the image's border colour (the median of the border
 * pixels, channel by channel): a shape on a plain background comes out whole.
 */
public class Segmenter {
    /** How far, summed over red, green and blue, a subject pixel lies from the border colour. */
    private static final int TOLERANCE = 60;

    /** A finished task holding the mask, or the exception. */
    public Task<SegmentationMask> process(InputImage image) {
        try {
            Bitmap bitmap = image.bitmap;
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int border = borderColor(pixels, width, height);
            ByteBuffer mask = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
            for (int pixel : pixels) {
                int distance = Math.abs(Color.red(pixel) - Color.red(border)) + Math.abs(Color.green(pixel) - Color.green(border))
                        + Math.abs(Color.blue(pixel) - Color.blue(border)) + Math.abs(Color.alpha(pixel) - Color.alpha(border));
                mask.putFloat(distance > TOLERANCE ? 1f : 0f);
            }
            mask.rewind();
            return Tasks.forResult(new SegmentationMask(mask, width, height));
        } catch (Exception | OutOfMemoryError e) {
            return Tasks.forException(e instanceof Exception ? (Exception) e : new Exception(e));
        }
    }

    public void close() {
    }

    private static int borderColor(int[] pixels, int width, int height) {
        int count = 2 * width + 2 * Math.max(0, height - 2);
        int[][] channels = new int[4][count];
        int n = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % width, y = i / width;
            if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
                for (int c = 0; c < 4; c++) {
                    channels[c][n] = pixels[i] >>> (24 - 8 * c) & 0xFF;
                }
                n++;
            }
        }
        int color = 0;
        for (int c = 0; c < 4; c++) {
            int[] values = Arrays.copyOf(channels[c], n);
            Arrays.sort(values);
            color |= values[n / 2] << (24 - 8 * c);
        }
        return color;
    }
}

package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

import com.filter.photofilters.imageprocessors.NativeImageProcessor;

/**
 * The vintage filters, by index in the list (R.array.vintage_filters; 0 is the original): tone
 * curves, saturation, tints and a vignette, worked on the pixels of the bitmap it is given.
 */
public class PhotoProcessing {
    public static boolean nativeLoaded = true;

    /** Filters the mutable bitmap in place and returns it; an index with no filter returns null. */
    public static Bitmap filterPhoto(Bitmap bitmap, int index) {
        if (index < 1 || index > 8) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        switch (index) {
            case 1: // sepia
                NativeImageProcessor.saturate(px, 0f);
                NativeImageProcessor.tint(px, 0xFFFFD79A, 0.9f);
                break;
            case 2: { // faded
                int[] c = curve(0.85f, 0, 38, 235);
                NativeImageProcessor.applyCurves(px, c, c, c);
                NativeImageProcessor.saturate(px, 0.7f);
                break;
            }
            case 3: // seventies: warm, red up and blue down
                NativeImageProcessor.applyCurves(px, curve(1f, 18, 0, 255), curve(1f, 4, 0, 255), curve(0.9f, -22, 20, 255));
                NativeImageProcessor.tint(px, 0xFFFFB060, 0.2f);
                break;
            case 4: // cool
                NativeImageProcessor.applyCurves(px, curve(1f, -14, 0, 255), curve(1f, 0, 0, 255), curve(1f, 22, 0, 255));
                NativeImageProcessor.saturate(px, 0.85f);
                break;
            case 5: { // lomo: hard contrast, strong colour, dark corners
                int[] c = curve(1.3f, 0, 0, 255);
                NativeImageProcessor.applyCurves(px, c, c, c);
                NativeImageProcessor.saturate(px, 1.35f);
                vignette(px, w, h, 0.7f);
                break;
            }
            case 6: { // noir
                NativeImageProcessor.saturate(px, 0f);
                int[] c = curve(1.4f, -6, 0, 255);
                NativeImageProcessor.applyCurves(px, c, c, c);
                break;
            }
            case 7: { // old photo: sepia, faded, dark corners
                NativeImageProcessor.saturate(px, 0f);
                NativeImageProcessor.tint(px, 0xFFF0C890, 0.8f);
                int[] c = curve(0.8f, 0, 30, 230);
                NativeImageProcessor.applyCurves(px, c, c, c);
                vignette(px, w, h, 0.5f);
                break;
            }
            default: // cross process: hard red and green, lifted blue
                NativeImageProcessor.applyCurves(px, curve(1.25f, 8, 0, 255), curve(1.15f, 6, 0, 255), curve(0.7f, 0, 45, 215));
                break;
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** A tone table: contrast about mid-grey, then an offset, then squeezed into low..high. */
    public static int[] curve(float contrast, int offset, int low, int high) {
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            float c = Math.max(0, Math.min(255, (v - 128) * contrast + 128 + offset));
            table[v] = NativeImageProcessor.clamp(low + c * (high - low) / 255f);
        }
        return table;
    }

    /** Darkens toward the corners, by up to strength at the corners themselves. */
    public static void vignette(int[] px, int w, int h, float strength) {
        float cx = w / 2f, cy = h / 2f, max = cx * cx + cy * cy;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, p = px[i];
                float f = 1 - strength * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
                px[i] = (p & 0xFF000000) | NativeImageProcessor.clamp(((p >> 16) & 0xFF) * f) << 16
                        | NativeImageProcessor.clamp(((p >> 8) & 0xFF) * f) << 8 | NativeImageProcessor.clamp((p & 0xFF) * f);
            }
        }
    }
}

package com.filter.photofilters.imageprocessors;

/**
 * Stand-in for a photo-filter library's native image processor (a JNI library that can't be had
 * here). The pixel work of the editor's built-in filters runs in Java on ARGB pixel arrays, in
 * place; the alpha of each pixel is kept. No native library is loaded, so it is always there.
 */
public class NativeImageProcessor {
    public static boolean nativeLoaded = true;

    /** Maps each channel through its 256-entry table. */
    public static void applyCurves(int[] pixels, int[] red, int[] green, int[] blue) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000) | red[(p >> 16) & 0xFF] << 16 | green[(p >> 8) & 0xFF] << 8 | blue[p & 0xFF];
        }
    }

    /** Moves each pixel away from (level above 1) or toward (below 1, 0 is grey) its luminance. */
    public static void saturate(int[] pixels, float level) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = (p & 0xFF000000) | clamp(grey + (r - grey) * level) << 16
                    | clamp(grey + (g - grey) * level) << 8 | clamp(grey + (b - grey) * level);
        }
    }

    /** Mixes each pixel, by amount (0 to 1), with itself multiplied by the colour. */
    public static void tint(int[] pixels, int color, float amount) {
        float tr = 1 - amount + amount * ((color >> 16) & 0xFF) / 255f;
        float tg = 1 - amount + amount * ((color >> 8) & 0xFF) / 255f;
        float tb = 1 - amount + amount * (color & 0xFF) / 255f;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000) | clamp(((p >> 16) & 0xFF) * tr) << 16
                    | clamp(((p >> 8) & 0xFF) * tg) << 8 | clamp((p & 0xFF) * tb);
        }
    }

    public static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }
}

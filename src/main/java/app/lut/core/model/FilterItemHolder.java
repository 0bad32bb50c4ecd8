package app.lut.core.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One LUT filter of a store group. Its LUT image holds N x N x N colours, N levels a channel, in
 * row-major pixel order with red varying fastest, then green, then blue (a HALD image is one such
 * layout); colours between the levels are interpolated.
 */
public class FilterItemHolder {
    public final String name;
    public final String lutPath;
    public int[] lut;
    public int levels;

    public FilterItemHolder(String name, String lutPath) {
        this.name = name;
        this.lutPath = lutPath;
    }

    /** The source seen through the LUT, as a new bitmap; null when the LUT can't be read. */
    public Bitmap applyFilter(Bitmap source) {
        if (lut == null) {
            Bitmap image = BitmapFactory.decodeFile(lutPath);
            if (image == null) return null;
            int count = image.getWidth() * image.getHeight();
            int n = (int) Math.round(Math.cbrt(count));
            if (n < 2 || n * n * n != count) return null;
            int[] pixels = new int[count];
            image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            levels = n;
            lut = pixels;
        }
        int w = source.getWidth(), h = source.getHeight(), n = levels;
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        float scale = (n - 1) / 255f;
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            float fr = ((p >> 16) & 0xFF) * scale, fg = ((p >> 8) & 0xFF) * scale, fb = (p & 0xFF) * scale;
            int r = Math.min((int) fr, n - 2), g = Math.min((int) fg, n - 2), b = Math.min((int) fb, n - 2);
            float dr = fr - r, dg = fg - g, db = fb - b;
            int base = r + n * (g + n * b), gs = n, bs = n * n;
            int out = p & 0xFF000000;
            for (int shift = 16; shift >= 0; shift -= 8) {
                float c00 = lerp(lut[base], lut[base + 1], dr, shift), c10 = lerp(lut[base + gs], lut[base + gs + 1], dr, shift);
                float c01 = lerp(lut[base + bs], lut[base + bs + 1], dr, shift), c11 = lerp(lut[base + gs + bs], lut[base + gs + bs + 1], dr, shift);
                float c0 = c00 + (c10 - c00) * dg, c1 = c01 + (c11 - c01) * dg;
                out |= Math.round(c0 + (c1 - c0) * db) << shift;
            }
            px[i] = out;
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static float lerp(int a, int b, float t, int shift) {
        int ca = (a >> shift) & 0xFF;
        return ca + (((b >> shift) & 0xFF) - ca) * t;
    }
}

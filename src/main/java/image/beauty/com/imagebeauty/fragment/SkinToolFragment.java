/*
 * Recomputes the whole picture on each bar move: every pixel BlushKeyPoint.isSkin accepts goes
 * through the subclass's adjust, other pixels are copied unchanged, and the new bitmap replaces
 * the shown one.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.view.View;

import image.beauty.com.imagebeauty.points.BlushKeyPoint;

/** A tool that changes the skin pixels of the picture by the bar's value; the rest stays. */
public abstract class SkinToolFragment extends SliderFragment {
    public Bitmap resultBitmap;

    @Override
    public void enterEdit() {
        resetBar(0);
        resultBitmap = null;
    }

    @Override
    protected void onValue(int progress) {
        // Always starts from currentBitmap, not the last result, so values do not stack: moving to
        // 40 and then 60 gives the 60 effect.
        Bitmap source = activity.currentBitmap;
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (BlushKeyPoint.isSkin(pixels[i])) {
                pixels[i] = adjust(pixels[i], progress / 100f);
            }
        }
        // The old result is recycled only after the new one is shown, so the view never draws a
        // recycled bitmap.
        Bitmap old = resultBitmap;
        resultBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        activity.mainImage.setImageBitmap(resultBitmap);
        BlushKeyPoint.recycleBitmap(old);
    }

    /** A skin pixel changed by amount 0..1. */
    protected abstract int adjust(int color, float amount);

    /** Each of red, green and blue scaled towards white (gain above 0) or black. */
    static int scale(int color, float red, float green, float blue) {
        // Reversed so index shift / 8 matches the byte: blue at shift 0, green at 8, red at 16;
        // alpha, at 24, is never touched.
        float[] gains = {blue, green, red};
        for (int shift = 0; shift < 24; shift += 8) {
            int c = color >> shift & 0xFF, gain = Math.round(gains[shift / 8] * 255);
            // E.g. c = 100, gain 0.5 becomes 128: 100 + 155 * 128 / 255 = 177; c = 200, gain -0.1
            // becomes -25: 200 + 200 * -25 / 255 = 181, with integer division truncating.
            c = gain >= 0 ? c + (255 - c) * gain / 255 : c + c * gain / 255;
            color = color & ~(0xFF << shift) | c << shift;
        }
        return color;
    }

    @Override
    public void exitEdit() {
        resetBar(0);
        if (alphaText != null) {
            alphaText.setVisibility(View.GONE);
        }
        // The picture is put back before the result is recycled, for the same reason.
        activity.mainImage.setImageBitmap(activity.currentBitmap);
        BlushKeyPoint.recycleBitmap(resultBitmap);
        resultBitmap = null;
    }
}

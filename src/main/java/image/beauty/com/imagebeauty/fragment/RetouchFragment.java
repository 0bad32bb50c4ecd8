package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Retouch: a tap on the picture heals the spot under it, filling a circle (its size from the bar)
 * with the colour around it, faded in at the rim. Each tap is applied at once.
 */
public class RetouchFragment extends SliderFragment {
    @Override
    public void enterEdit() {
        resetBar(50);
        activity.mainImage.setOnTouchListener(this::onImageTouch);
    }

    @Override
    protected void onValue(int progress) {
    }

    private boolean onImageTouch(View view, MotionEvent event) {
        if (activity.currentMode != 8) {
            return false;
        }
        RectF rect = activity.mainImage.getBitmapRect();
        if (event.getActionMasked() == MotionEvent.ACTION_UP && rect != null) {
            Bitmap bitmap = activity.currentBitmap;
            float scale = bitmap.getWidth() / rect.width();
            activity.setResultBitmap(heal(bitmap, (event.getX() - rect.left) * scale, (event.getY() - rect.top) * scale,
                    (4 + seekBar.getProgress() * 0.2f) * scale));
        }
        return true;
    }

    /** The circle of the radius at (cx, cy) filled with the mean colour of the ring up to 1.6 radii around it. */
    static Bitmap heal(Bitmap source, float cx, float cy, float radius) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        float outer = radius * 1.6f;
        int left = Math.max(0, (int) (cx - outer)), top = Math.max(0, (int) (cy - outer));
        int width = Math.min(source.getWidth(), (int) (cx + outer) + 1) - left;
        int height = Math.min(source.getHeight(), (int) (cy + outer) + 1) - top;
        if (width <= 0 || height <= 0) {
            return result;
        }
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, left, top, width, height);
        long[] sum = new long[3];
        int count = 0;
        for (int i = 0; i < pixels.length; i++) {
            double d = Math.hypot(left + i % width - cx, top + i / width - cy);
            if (d >= radius && d <= outer) {
                for (int c = 0; c < 3; c++) {
                    sum[c] += pixels[i] >> (16 - 8 * c) & 0xFF;
                }
                count++;
            }
        }
        for (int i = 0; i < pixels.length && count > 0; i++) {
            double d = Math.hypot(left + i % width - cx, top + i / width - cy);
            float weight = d < radius * 0.6 ? 1 : (float) Math.max(0, (radius - d) / (radius * 0.4));
            int color = pixels[i];
            for (int c = 0; c < 3; c++) {
                int shift = 16 - 8 * c, value = color >> shift & 0xFF;
                value += Math.round((sum[c] / count - value) * weight);
                color = color & ~(0xFF << shift) | value << shift;
            }
            pixels[i] = color;
        }
        result.setPixels(pixels, 0, width, left, top, width, height);
        return result;
    }
}

/*
 * Adjusts a picture's hue, saturation and lightness per colour range on the CPU and shows the
 * result fitted in the view. update builds a table of values per range and hands it to one
 * AsyncTask at a time; tables that come while a task runs replace each other in pending, and when
 * the task ends only the latest is started, so quick bar moves skip stale work. Each pixel is
 * turned into HSL, given values blended from the two ranges its hue lies between, and turned back.
 */
package com.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.base.common.loading.RotateLoading;

import java.util.Map;

/**
 * Per-colour HSL: each colour range (a hue with its neighbours fading out towards the next
 * ranges' hues) gets its own hue shift, saturation and lightness, each -100..100. The picture is
 * worked on in the background while the spinner turns; adjustedBitmap holds the latest result.
 */
public class HSLView extends View {
    public enum colorRange { red, orange, yellow, green, blue, indigo, purple, pink }

    /** Each range's hue in degrees, in the order of colorRange. */
    public static final float[] RANGE_HUES = {0f, 30f, 60f, 120f, 190f, 240f, 280f, 320f};
    /** The hue shift, in degrees, at either end of the hue bar. */
    public static final float MAX_HUE_SHIFT = 30f;

    public Bitmap adjustedBitmap;
    private Bitmap bitmap;
    private colorRange currentRange = colorRange.red;
    private RotateLoading spinner;
    private AdjustTask task;
    /**
     * The latest table waiting for the running task to end, or null.
     */
    private float[][] pending;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();

    public HSLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHslSpinKitView(RotateLoading spinner) {
        this.spinner = spinner;
    }

    /** The picture to adjust; until a bar moves the result is the picture itself. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        adjustedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        invalidate();
    }

    public colorRange getCurrentRange() {
        return currentRange;
    }

    public void setCurrentRange(colorRange range) {
        currentRange = range;
    }

    /** Works the picture over again with each range's {hue, saturation, lightness}; ranges missing stay. */
    public void update(Map<colorRange, float[]> values) {
        // Rows in colorRange ordinal order; only the first three values of each entry are copied.
        float[][] table = new float[RANGE_HUES.length][3];
        for (Map.Entry<colorRange, float[]> entry : values.entrySet()) {
            System.arraycopy(entry.getValue(), 0, table[entry.getKey().ordinal()], 0, 3);
        }
        pending = table;
        // A running task picks up pending when it ends, so only an idle view starts one.
        if (task == null && bitmap != null) {
            startTask();
        }
    }

    private void startTask() {
        if (spinner != null) {
            spinner.setVisibility(VISIBLE);
            spinner.start();
        }
        // The task reads the bitmap that is set at this moment.
        task = new AdjustTask(bitmap, pending);
        pending = null;
        task.execute();
    }

    /** One pixel through the ranges' adjustments. */
    static int adjust(int color, float[][] values) {
        float r = (color >> 16 & 0xFF) / 255f, g = (color >> 8 & 0xFF) / 255f, b = (color & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float l = (max + min) / 2f, d = max - min;
        // Greys have no hue and pass unchanged; this also keeps the saturation step from dividing
        // by zero at pure black and white.
        if (d == 0f) {
            return color;
        }
        float s = d / (1f - Math.abs(2f * l - 1f));
        float h = max == r ? (g - b) / d : max == g ? (b - r) / d + 2f : (r - g) / d + 4f;
        h = (h * 60f + 360f) % 360f;
        // from is the last range whose hue is at or below h, to the next one, wrapping round.
        // Example: h 200 gives blue at 190 and indigo at 240, span 50, t 0.2, so the values are
        // 0.8 of blue and 0.2 of indigo; h 340 gives pink at 320 and red, span 40, t 0.5.
        int from = RANGE_HUES.length - 1;
        while (from > 0 && RANGE_HUES[from] > h) {
            from--;
        }
        int to = (from + 1) % RANGE_HUES.length;
        float span = (RANGE_HUES[to] - RANGE_HUES[from] + 360f) % 360f;
        float t = ((h - RANGE_HUES[from] + 360f) % 360f) / span;
        float[] shift = new float[3];
        for (int i = 0; i < 3; i++) {
            shift[i] = ((1f - t) * values[from][i] + t * values[to][i]) / 100f;
        }
        // A full hue value of plus or minus 100 turns the hue by 30 degrees either way.
        h = (h + shift[0] * MAX_HUE_SHIFT + 360f) % 360f;
        // The lightness change is scaled by saturation, so duller colours move less; a positive
        // amount moves l towards 1 by that share of the way, a negative one towards 0.
        float lightness = shift[2] * s;
        s = Math.max(0f, Math.min(1f, s * (1f + shift[1])));
        l = Math.max(0f, Math.min(1f, l + (lightness > 0f ? 1f - l : l) * lightness));
        float c = (1f - Math.abs(2f * l - 1f)) * s, x = c * (1f - Math.abs(h / 60f % 2f - 1f)), m = l - c / 2f;
        // HSL back to RGB by 60-degree sector; the source alpha is kept.
        int sector = (int) (h / 60f) % 6;
        float[] rgb = sector == 0 ? new float[]{c, x, 0} : sector == 1 ? new float[]{x, c, 0} : sector == 2 ? new float[]{0, c, x}
                : sector == 3 ? new float[]{0, x, c} : sector == 4 ? new float[]{x, 0, c} : new float[]{c, 0, x};
        return (color & 0xFF000000) | Math.round((rgb[0] + m) * 255f) << 16 | Math.round((rgb[1] + m) * 255f) << 8 | Math.round((rgb[2] + m) * 255f);
    }

    private final class AdjustTask extends AsyncTask<Void, Void, Bitmap> {
        private final Bitmap source;
        private final float[][] values;

        AdjustTask(Bitmap source, float[][] values) {
            this.source = source;
            this.values = values;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            int width = source.getWidth(), height = source.getHeight();
            int[] pixels = new int[width * height];
            source.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = adjust(pixels[i], values);
            }
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            adjustedBitmap = result;
            invalidate();
            task = null;
            if (pending != null) {
                startTask();
            } else if (spinner != null) {
                spinner.stop();
                spinner.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adjustedBitmap == null) {
            return;
        }
        // Fits the whole picture, centred. Example: a 1000 by 800 view and a 2000 by 1000 picture
        // give scale 0.5 and a rect from 0,150 to 1000,650.
        float scale = Math.min((float) getWidth() / adjustedBitmap.getWidth(), (float) getHeight() / adjustedBitmap.getHeight());
        float width = adjustedBitmap.getWidth() * scale, height = adjustedBitmap.getHeight() * scale;
        rect.set((getWidth() - width) / 2f, (getHeight() - height) / 2f, (getWidth() + width) / 2f, (getHeight() + height) / 2f);
        canvas.drawBitmap(adjustedBitmap, null, rect, paint);
    }
}

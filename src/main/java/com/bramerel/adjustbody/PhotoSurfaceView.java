package com.bramerel.adjustbody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.shapeview.ScaleRotateView;

import app.body.edit.LineLimitCallback;

import java.util.ArrayList;

/**
 * Shows the picture being reshaped, fitted in the view, and reshapes it. A warp is worked out as a
 * preview from the picture before the current step, and becomes a step when the finger leaves the
 * bar (commitStep); moving the same bar again replaces that step until the step is closed
 * (closeStep), e.g. when the user moves the lines to a new region. lastList holds the picture as
 * the tool opened and then one picture per step, nextList the undone steps. Each change of the
 * picture is handed to the screen as the working bitmap it saves and the result it returns.
 */
public class PhotoSurfaceView extends View {
    public static final int SLIM_BODY = 1, SLIM_WAIST = 2, PLUMP = 3, LEGS = 4;
    private final ArrayList<Bitmap> lastList = new ArrayList<>();
    private final ArrayList<Bitmap> nextList = new ArrayList<>();
    private Bitmap bitmap, preview, compareBitmap;
    private boolean stepOpen;
    private int stepKind;
    private String outPutPath;
    private LineLimitCallback lineLimitCallback;
    private final RectF imageRect = new RectF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PhotoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the picture; with clearHistory it is the first entry of a new history. */
    public void setBitmap(Bitmap source, boolean clearHistory) {
        Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, true);
        if (clearHistory) {
            lastList.clear();
            nextList.clear();
            lastList.add(copy);
        }
        restore(copy);
    }

    public void setOutPutPath(String path) {
        outPutPath = path;
    }

    public void setLineLimitInterface(LineLimitCallback callback) {
        lineLimitCallback = callback;
        updateRect();
    }

    public int getLastListSize() {
        return lastList.size();
    }

    public int getNextListSize() {
        return nextList.size();
    }

    /** The picture on screen: the preview while there is one. */
    public Bitmap getShownBitmap() {
        return preview != null ? preview : bitmap;
    }

    /** Where the shown picture lies in this view. */
    public RectF getImageRect() {
        return imageRect;
    }

    /** Shows the given picture, e.g. the original while the user compares, instead of the edit; null ends it. */
    public void setCompareBitmap(Bitmap compare) {
        compareBitmap = compare;
        invalidate();
    }

    private void restore(Bitmap picture) {
        bitmap = picture;
        preview = null;
        stepOpen = false;
        AdjustLegActivity activity = (AdjustLegActivity) getContext();
        activity.workingBitmap = picture;
        activity.resultBitmap = picture;
        updateRect();
    }

    private void updateRect() {
        Bitmap shown = getShownBitmap();
        if (shown != null && getWidth() > 0) {
            float scale = fit(shown, imageRect);
            if (lineLimitCallback != null) {
                lineLimitCallback.onLineLimit(imageRect, scale);
            }
        }
        invalidate();
    }

    /** Centres the picture in the view as large as it fits; returns its scale. */
    private float fit(Bitmap shown, RectF rect) {
        float scale = Math.min(getWidth() / (float) shown.getWidth(), getHeight() / (float) shown.getHeight());
        float width = shown.getWidth() * scale, height = shown.getHeight() * scale;
        rect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        return scale;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (compareBitmap != null) {
            RectF rect = new RectF();
            fit(compareBitmap, rect);
            canvas.drawBitmap(compareBitmap, null, rect, paint);
        } else if (getShownBitmap() != null) {
            canvas.drawBitmap(getShownBitmap(), null, imageRect, paint);
        }
    }

    /** The picture a warp of this kind starts from: before the open step when it is of the same kind. */
    private Bitmap source(int kind) {
        if (stepOpen && kind != stepKind) {
            stepOpen = false;
        }
        stepKind = kind;
        return stepOpen ? lastList.get(lastList.size() - 2) : bitmap;
    }

    private void show(Bitmap result) {
        preview = result;
        updateRect();
    }

    /** Makes the preview a step, or the new form of the open step. */
    public void commitStep() {
        if (preview == null) {
            return;
        }
        if (stepOpen) {
            lastList.set(lastList.size() - 1, preview);
        } else {
            lastList.add(preview);
        }
        nextList.clear();
        restore(preview);
        stepOpen = true;
    }

    public void closeStep() {
        stepOpen = false;
    }

    public void undo() {
        if (lastList.size() > 1) {
            nextList.add(lastList.remove(lastList.size() - 1));
            restore(lastList.get(lastList.size() - 1));
        }
    }

    public void redo() {
        if (!nextList.isEmpty()) {
            lastList.add(nextList.remove(nextList.size() - 1));
            restore(lastList.get(lastList.size() - 1));
        }
    }

    /** Ends a tool: keeps its steps, or goes back to the picture as the tool opened. */
    public void resetOperation(boolean keep) {
        Bitmap picture = keep ? bitmap : lastList.get(0);
        lastList.clear();
        nextList.clear();
        lastList.add(picture);
        restore(picture);
    }

    /** Draws the stickers of the layout, which lies over this view, into the picture as a step. */
    public void mergeShapes(ViewGroup layout) {
        Bitmap merged = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(merged);
        float scale = imageRect.width() / bitmap.getWidth();
        canvas.scale(1 / scale, 1 / scale);
        canvas.translate(-imageRect.left, -imageRect.top);
        for (int i = 0; i < layout.getChildCount(); i++) {
            ((ScaleRotateView) layout.getChildAt(i)).drawShape(canvas);
        }
        stepOpen = false;
        show(merged);
        commitStep();
    }

    /** Longer legs: the rows from top to bottom are stretched by factor; the rows above stay, those below move down. */
    public void stretchLegs(float top, float bottom, float factor) {
        Bitmap source = source(LEGS);
        int width = source.getWidth(), height = source.getHeight();
        int t = clamp(Math.round(top), 0, height - 1), b = clamp(Math.round(bottom), t + 1, height);
        int band = Math.max(1, Math.round((b - t) * factor));
        Bitmap result = Bitmap.createBitmap(width, height - (b - t) + band, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, new Rect(0, 0, width, t), new Rect(0, 0, width, t), null);
        canvas.drawBitmap(source, new Rect(0, t, width, b), new Rect(0, t, width, t + band), paint);
        canvas.drawBitmap(source, new Rect(0, b, width, height), new Rect(0, t + band, width, result.getHeight()), null);
        show(result);
    }

    /** Slim body: the rows between the lines are squeezed towards the picture's middle, fading in at the lines. */
    public void slimBody(float top, float bottom, int value) {
        show(squeeze(source(SLIM_BODY), top, bottom, value, false));
    }

    /** Slim waist: as slim body, most at the middle of the band and nothing at its lines. */
    public void slimWaist(float top, float bottom, int value) {
        show(squeeze(source(SLIM_WAIST), top, bottom, value, true));
    }

    /**
     * Each row of the band is remapped across: the middle 70 % of the width, where the body is,
     * narrows by k (widens for a negative value), and the sides stretch to fill, so the edges stay.
     */
    private static Bitmap squeeze(Bitmap source, float top, float bottom, int value, boolean waist) {
        int width = source.getWidth(), height = source.getHeight();
        int[] in = new int[width * height];
        source.getPixels(in, 0, width, 0, 0, width, height);
        int[] out = in.clone();
        int t = clamp(Math.round(top), 0, height), b = clamp(Math.round(bottom), t, height);
        float axis = width / 2f, body = axis * 0.7f;
        for (int y = t; y < b; y++) {
            float f = (y - t + 0.5f) / (b - t);
            float weight = waist ? (float) Math.sin(Math.PI * f) : Math.min(1f, Math.min(f, 1 - f) * 10);
            float k = 1 - 0.6f * value / 100f * weight;
            for (int x = 0; x < width; x++) {
                float d = Math.abs(x + 0.5f - axis);
                float s = d < body * k ? d / k : body + (d - body * k) * (axis - body) / (axis - body * k);
                out[y * width + x] = sample(in, width, height, axis + Math.signum(x + 0.5f - axis) * s - 0.5f, y);
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Plump breast: inside each circle the picture bulges out from the centre, a point at distance
     * r showing the source at r (1 - s (1 - (r / radius)^2)), s = value / 100; the rim stays.
     */
    public void plumpBreast(PointF[] centres, float radius, int value) {
        Bitmap source = source(PLUMP);
        int width = source.getWidth(), height = source.getHeight();
        int[] in = new int[width * height];
        source.getPixels(in, 0, width, 0, 0, width, height);
        float s = value / 100f;
        for (PointF centre : centres) {
            int[] out = in.clone();
            for (int y = clamp((int) (centre.y - radius), 0, height); y < clamp((int) (centre.y + radius) + 1, 0, height); y++) {
                for (int x = clamp((int) (centre.x - radius), 0, width); x < clamp((int) (centre.x + radius) + 1, 0, width); x++) {
                    float dx = x - centre.x, dy = y - centre.y, r = (float) Math.hypot(dx, dy) / radius;
                    if (r < 1) {
                        float f = 1 - s * (1 - r * r);
                        out[y * width + x] = sample(in, width, height, centre.x + dx * f, centre.y + dy * f);
                    }
                }
            }
            in = out;
        }
        show(Bitmap.createBitmap(in, width, height, Bitmap.Config.ARGB_8888));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The colour at a point between pixels, mixed from the four around it. */
    private static int sample(int[] pixels, int width, int height, float x, float y) {
        x = Math.max(0, Math.min(width - 1, x));
        y = Math.max(0, Math.min(height - 1, y));
        int x0 = (int) x, y0 = (int) y, x1 = Math.min(x0 + 1, width - 1), y1 = Math.min(y0 + 1, height - 1);
        float fx = x - x0, fy = y - y0;
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            float upper = (pixels[y0 * width + x0] >>> shift & 0xFF) * (1 - fx) + (pixels[y0 * width + x1] >>> shift & 0xFF) * fx;
            float lower = (pixels[y1 * width + x0] >>> shift & 0xFF) * (1 - fx) + (pixels[y1 * width + x1] >>> shift & 0xFF) * fx;
            result |= Math.round(upper * (1 - fy) + lower * fy) << shift;
        }
        return result;
    }
}

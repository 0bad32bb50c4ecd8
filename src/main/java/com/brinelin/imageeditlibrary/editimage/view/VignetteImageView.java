package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.base.common.imagezoom.ImageViewTouchBase;

/**
 * The vignette page's preview: the picture with its edges darkened (intensity 1..100) or lightened
 * (-1..-100), fading in from the clear middle, whose share of the radius is 1 - feather. While the
 * values change, a guide (the paint) rings the clear middle.
 */
public class VignetteImageView extends ImageViewTouchBase {
    public Bitmap sourceBitmap;
    private RectF bitmapRect;
    private int intensity = 50;
    private float feather = 0.7f;
    private final Paint vignettePaint = new Paint(Paint.ANTI_ALIAS_FLAG), paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VignetteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setAlpha(0);
    }

    /** Where the picture stands in this view. */
    public void setBitmapRectF(RectF rect) {
        bitmapRect = rect;
        invalidate();
    }

    public void setVignetteIntensity(int intensity) {
        this.intensity = intensity;
        paint.setAlpha(160);
        invalidate();
    }

    public void setVignetteFeather(float feather) {
        this.feather = feather;
        paint.setAlpha(160);
        invalidate();
    }

    public float getPaintAlpha() {
        return paint.getAlpha();
    }

    public void setPaintAlpha(float alpha) {
        paint.setAlpha((int) alpha);
        invalidate();
    }

    /** The picture with the vignette (and the guide, unless its alpha is 0) at the picture's own size. */
    public Bitmap getOriginBitmap() {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) return null;
        Bitmap out = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawVignette(new Canvas(out), new RectF(0, 0, out.getWidth(), out.getHeight()));
        return out;
    }

    private void drawVignette(Canvas canvas, RectF rect) {
        if (rect.width() <= 0 || rect.height() <= 0) return;
        float radius = (float) Math.hypot(rect.width() / 2, rect.height() / 2), squash = rect.height() / rect.width();
        float clear = Math.max(0f, Math.min(1f - feather, 0.99f));
        int edge = (intensity >= 0 ? 0 : 0xFFFFFF) | Math.min(255, Math.abs(intensity) * 255 / 100) << 24;
        RadialGradient gradient = new RadialGradient(rect.centerX(), rect.centerY(), radius,
                new int[]{edge & 0xFFFFFF, edge & 0xFFFFFF, edge}, new float[]{0f, clear, 1f}, Shader.TileMode.CLAMP);
        // The circle is squashed to the picture's proportions.
        Matrix matrix = new Matrix();
        matrix.setScale(1f, squash, rect.centerX(), rect.centerY());
        gradient.setLocalMatrix(matrix);
        vignettePaint.setShader(gradient);
        canvas.drawRect(rect, vignettePaint);
        if (paint.getAlpha() > 0) {
            paint.setStrokeWidth(Math.max(2f, rect.width() / 200));
            float rx = radius * clear, ry = rx * squash;
            canvas.drawOval(rect.centerX() - rx, rect.centerY() - ry, rect.centerX() + rx, rect.centerY() + ry, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = bitmapRect != null ? bitmapRect : getBitmapRect();
        if (rect != null) drawVignette(canvas, rect);
    }
}

package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The border page's preview: the picture inset by the border size, its corners rounded by the
 * radius, on a fill of a colour or a tiled picture. Sizes are in pixels of the picture's
 * on-screen rectangle (displayRect); the compound bitmap scales them to the picture's own size.
 */
public class BorderView extends View {
    public RectF displayRect;
    /** A copy of the picture being bordered. */
    public Bitmap bitmap;
    private int fillColor = Color.WHITE;
    private Bitmap fillBitmap;
    private float size, radius;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG), picturePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        invalidate();
    }

    public void setFillColor(int color) {
        fillColor = color;
        fillBitmap = null;
        invalidate();
    }

    /** Tiles the picture as the fill. */
    public void setFillBitmap(Bitmap bitmap) {
        fillBitmap = bitmap;
        invalidate();
    }

    public void setSize(float size) {
        this.size = size;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /** The picture with its border at the picture's own size. */
    public Bitmap getCompoundBitmap() {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        float scale = displayRect == null || displayRect.width() <= 0 ? 1f : bitmap.getWidth() / displayRect.width();
        drawBorder(new Canvas(out), new RectF(0, 0, out.getWidth(), out.getHeight()), scale);
        return out;
    }

    private void drawBorder(Canvas canvas, RectF rect, float scale) {
        if (fillBitmap != null && !fillBitmap.isRecycled()) {
            fillPaint.setShader(new BitmapShader(fillBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else {
            fillPaint.setShader(null);
            fillPaint.setColor(fillColor);
        }
        canvas.drawRect(rect, fillPaint);
        float inset = Math.min(size * scale, Math.min(rect.width(), rect.height()) / 2 - 1);
        RectF inner = new RectF(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), inner, Matrix.ScaleToFit.CENTER);
        RectF picture = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(picture);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        picturePaint.setShader(shader);
        canvas.drawRoundRect(picture, radius * scale, radius * scale, picturePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled() && displayRect != null) {
            drawBorder(canvas, displayRect, 1f);
        }
    }
}

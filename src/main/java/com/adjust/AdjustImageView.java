/*
 * Draws a bitmap stretched to a set rectangle through the colour matrix filter given last,
 * redrawing after each change.
 */
package com.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Shows a picture in a given rectangle through a live colour filter. */
public class AdjustImageView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private RectF rect;

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap, RectF rect) {
        this.bitmap = bitmap;
        // Keeps its own copy, so later changes to the caller's rect do not move the picture; a
        // null rect draws nothing.
        this.rect = rect == null ? null : new RectF(rect);
        invalidate();
    }

    public void setColorMatrixColorFilter(ColorMatrixColorFilter filter) {
        paint.setColorFilter(filter);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until a live bitmap and a rect are both set.
        if (bitmap != null && !bitmap.isRecycled() && rect != null) {
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
    }
}

package com.bramerel.cropandrotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Covers everything outside the image's rectangle with the background colour, so that the image
 * turned and enlarged behind it shows only where the picture was.
 */
public class CoverView extends View {
    private final Paint paint = new Paint();
    private RectF rect;

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF202020);
    }

    public void setRectF(RectF rect) {
        this.rect = new RectF(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rect == null) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), rect.top, paint);
        canvas.drawRect(0, rect.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, paint);
        canvas.drawRect(rect.right, rect.top, getWidth(), rect.bottom, paint);
    }
}

/*
 * Draws a filled circle centred in the view, its diameter the shorter side, in the colour of
 * paint; setCurrentColor changes it and redraws.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A round swatch of the colour in use. */
public class CurrentColorView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CurrentColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // White is shown until setCurrentColor is first called.
        paint.setColor(Color.WHITE);
    }

    public void setCurrentColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 50 by 80 view draws radius 25 at (25, 40).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}

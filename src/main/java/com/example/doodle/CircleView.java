package com.example.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The brush preview over the picture: a disc as wide as the brush, as opaque as the paint, shown
 * while the size or opacity bar moves; brushSize 0 hides it.
 */
public class CircleView extends View {
    public Bitmap baseBitmap;
    public int brushSize;
    public int savedBrushSize;
    public int paintAlpha = 255;
    public float scale = 1;
    public Paint paint;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateCircle() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setAlpha(paintAlpha);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint != null && brushSize > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, brushSize * scale, paint);
        }
    }
}

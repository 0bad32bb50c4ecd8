package com.garromex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The back half of a spiral, drawn over the photo and behind the person: fitted, centred, into
 * the photo's rectangle on screen.
 */
public class SpiralBackgroundView extends View {
    protected final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    protected Bitmap spiralBitmap;
    private RectF imageRect;

    public SpiralBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drops the spiral. */
    public void reset() {
        spiralBitmap = null;
        invalidate();
    }

    public void setImageRect(RectF rect) {
        imageRect = rect;
    }

    public void setSpiralBitmap(Bitmap bitmap) {
        spiralBitmap = bitmap;
    }

    /** Places the spiral in the photo's rectangle and redraws. */
    public void refresh() {
        if (spiralBitmap != null && imageRect != null) {
            matrix.setRectToRect(new RectF(0, 0, spiralBitmap.getWidth(), spiralBitmap.getHeight()), imageRect, Matrix.ScaleToFit.CENTER);
        }
        invalidate();
    }

    /** The view shows nothing for the screen alone, so the capture takes it as drawn. */
    public void prepareCapture() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (spiralBitmap != null && !spiralBitmap.isRecycled() && imageRect != null) {
            canvas.drawBitmap(spiralBitmap, matrix, paint);
        }
    }
}

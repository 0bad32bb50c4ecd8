package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import image.beauty.com.imagebeauty.BeautyActivity;

/**
 * A beauty tool's view over the image view, of its size: it shows a bitmap fitted and centred as
 * the image view does, so that face points and touches fall on the same pixels.
 */
public class FittedBitmapView extends View {
    public BeautyActivity activity;
    protected final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public FittedBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** From the bitmap's pixels to this view's. */
    protected Matrix fitMatrix(Bitmap bitmap) {
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        return matrix;
    }

    /** A point of this view in the bitmap's pixels. */
    protected float[] toBitmap(Bitmap bitmap, float x, float y) {
        Matrix inverse = new Matrix();
        fitMatrix(bitmap).invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    /**
     * Starts the tool on the screen's picture: shows this view over the image view, with its
     * gesture layout if it has one, and hands back a copy of the picture to work on.
     */
    protected Bitmap start(BeautyActivity activity, View gestureView) {
        this.activity = activity;
        reset();
        if (gestureView != null) {
            gestureView.setVisibility(View.VISIBLE);
        }
        setVisibility(View.VISIBLE);
        invalidate();
        return activity.currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Drops the tool's pictures and steps. */
    public void reset() {
    }

    protected void drawFitted(Canvas canvas, Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, fitMatrix(bitmap), bitmapPaint);
        }
    }
}

package com.bramerel.cropandrotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a bitmap fitted in the view and bent by a perspective skew: skewX (−300..300) narrows the
 * right edge (positive) or the left one (negative), skewY the bottom or the top edge. The caller
 * fills dstPoints with computeSkew and maps srcPoints onto them in skewMatrix.
 */
public class ImageSkewView extends View {
    /** At the ends of the range an edge loses this share of its length at each end. */
    private static final float MAX_INSET = 0.25f;

    public int skewX;
    public int skewY;
    public final Matrix skewMatrix = new Matrix();
    public final float[] srcPoints = new float[8];
    public final float[] dstPoints = new float[8];
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;

    public ImageSkewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a new bitmap, with no skew: what was skewed before is baked into it by the caller. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        skewX = 0;
        skewY = 0;
        skewMatrix.reset();
        invalidate();
    }

    /** The rectangle that the unskewed bitmap fills, centred in the view. */
    private RectF fitRect() {
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        return new RectF((getWidth() - width) / 2f, (getHeight() - height) / 2f, (getWidth() + width) / 2f, (getHeight() + height) / 2f);
    }

    /** Fills srcPoints with the corners of the fitted bitmap and dstPoints with them skewed. */
    public void computeSkew(int skewX, int skewY) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        corners(fitRect(), skewX, skewY, dstPoints);
        corners(fitRect(), 0, 0, srcPoints);
    }

    /** The corners of rect clockwise from top left, with the skews applied. */
    private static void corners(RectF rect, int skewX, int skewY, float[] points) {
        float insetY = rect.height() * MAX_INSET * Math.abs(skewX) / 300f;
        float insetX = rect.width() * MAX_INSET * Math.abs(skewY) / 300f;
        float leftInset = skewX < 0 ? insetY : 0, rightInset = skewX > 0 ? insetY : 0;
        float topInset = skewY < 0 ? insetX : 0, bottomInset = skewY > 0 ? insetX : 0;
        float[] corners = {
                rect.left + topInset, rect.top + leftInset,
                rect.right - topInset, rect.top + rightInset,
                rect.right - bottomInset, rect.bottom - rightInset,
                rect.left + bottomInset, rect.bottom - leftInset};
        System.arraycopy(corners, 0, points, 0, 8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.concat(skewMatrix);
        canvas.drawBitmap(bitmap, null, fitRect(), paint);
        canvas.restore();
    }

    /** The bitmap at its own size with the current skew applied; outside the skewed shape is clear. */
    public Bitmap getSkewedBitmap() {
        if (bitmap == null || getWidth() == 0 || (skewX == 0 && skewY == 0)) {
            return bitmap;
        }
        // The skew is set up on screen; in bitmap pixels it is that skew between two scalings.
        RectF fit = fitRect();
        Matrix toScreen = new Matrix();
        toScreen.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), fit, Matrix.ScaleToFit.FILL);
        Matrix toBitmap = new Matrix();
        toScreen.invert(toBitmap);
        Matrix matrix = new Matrix(toScreen);
        matrix.postConcat(skewMatrix);
        matrix.postConcat(toBitmap);
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, paint);
        return result;
    }
}

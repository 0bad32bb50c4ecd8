package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The rotate tool's panel: the photo where the editor shows it (the bitmap rect), turned by a fine
 * angle and enlarged to leave no empty corners, mirrored by the flips, with a grid of thirds unless
 * it is being drawn for saving. Quarter turns are the view's own rotation.
 */
public class RotateImageView extends View {
    public Bitmap bitmap;
    public final RectF bitmapRect = new RectF();
    public float targetWidth, targetHeight;
    /** In degrees, -45..45. */
    public int rotateAngle;
    public boolean flipX, flipY, isToSaveBitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint gridPaint = new Paint();

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(0x99FFFFFF);
        gridPaint.setStrokeWidth(2);
    }

    public void setBitmapRectF(RectF rect) {
        bitmapRect.set(rect);
        targetWidth = rect.width();
        targetHeight = rect.height();
    }

    /** A new picture, not mirrored. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        flipX = flipY = false;
        invalidate();
    }

    public void flipHorizontal() {
        flipX = !flipX;
        invalidate();
    }

    public void flipVertical() {
        flipY = !flipY;
        invalidate();
    }

    public void setIsToSaveBitmap(boolean isToSaveBitmap) {
        this.isToSaveBitmap = isToSaveBitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled() || bitmapRect.isEmpty()) {
            return;
        }
        float w = bitmapRect.width(), h = bitmapRect.height();
        double angle = Math.toRadians(rotateAngle);
        float cos = (float) Math.abs(Math.cos(angle)), sin = (float) Math.abs(Math.sin(angle));
        float scale = Math.max((w * cos + h * sin) / w, (w * sin + h * cos) / h);
        canvas.save();
        canvas.clipRect(bitmapRect);
        canvas.translate(bitmapRect.centerX(), bitmapRect.centerY());
        canvas.rotate(rotateAngle);
        canvas.scale(flipX ? -scale : scale, flipY ? -scale : scale);
        canvas.drawBitmap(bitmap, null, new RectF(-w / 2, -h / 2, w / 2, h / 2), paint);
        canvas.restore();
        if (!isToSaveBitmap) {
            for (int i = 1; i < 3; i++) {
                float x = bitmapRect.left + w * i / 3, y = bitmapRect.top + h * i / 3;
                canvas.drawLine(x, bitmapRect.top, x, bitmapRect.bottom, gridPaint);
                canvas.drawLine(bitmapRect.left, y, bitmapRect.right, y, gridPaint);
            }
        }
    }
}

package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * One pane of the mirror tool. The panes share the photo: laid over the whole mirror (two panes
 * wide, one or two high) so that it covers it, the top left pane shows its part as it is and the
 * others its mirror images. A dashed edge marks the pane until it is drawn for saving.
 */
public abstract class MirrorView extends View {
    public Bitmap bitmap;
    public boolean isSaving;
    /** Moves the photo within the panes. */
    public final Matrix matrix = new Matrix();
    private final boolean flipX, flipY;
    private final int rows;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint edgePaint = new Paint();

    MirrorView(Context context, AttributeSet attrs, boolean flipX, boolean flipY, int rows) {
        super(context, attrs);
        this.flipX = flipX;
        this.flipY = flipY;
        this.rows = rows;
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setColor(0x99FFFFFF);
        edgePaint.setPathEffect(new android.graphics.DashPathEffect(new float[]{8, 8}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float width = getWidth() * 2f, height = getHeight() * rows;
        float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        canvas.save();
        canvas.scale(flipX ? -1 : 1, flipY ? -1 : 1, getWidth() / 2f, getHeight() / 2f);
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), paint);
        canvas.restore();
        if (!isSaving) {
            canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, edgePaint);
        }
    }
}

package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The flare page's preview: the picture in its on-screen rectangle with a light flare screened
 * over it at the chosen opacity.
 */
public class FlareView extends View {
    /** The picture (a copy of the fragment's), the flare, the flare at the picture's size, and the two combined. */
    public Bitmap srcBitmap, flareBitmap, scaledBitmap, outBitmap;
    private RectF imageRect;
    private int flareAlpha = 255;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG), screenPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public FlareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
    }

    public void setImageRect(RectF rect) {
        imageRect = rect;
        invalidate();
    }

    public void setBitmaps(Bitmap src, Bitmap flare) {
        recycle(srcBitmap);
        if (flareBitmap != flare) recycle(flareBitmap);
        if (scaledBitmap != flare) recycle(scaledBitmap);
        srcBitmap = src.copy(Bitmap.Config.ARGB_8888, false);
        flareBitmap = flare;
        scaledBitmap = Bitmap.createScaledBitmap(flare, src.getWidth(), src.getHeight(), true);
        compose();
    }

    /** The flare's opacity, 0 to 255; the view's own alpha stays as it is. */
    public void setAlpha(int alpha) {
        flareAlpha = alpha;
        compose();
    }

    private void compose() {
        if (srcBitmap == null || scaledBitmap == null || srcBitmap.isRecycled()) return;
        if (outBitmap == null || outBitmap.isRecycled() || outBitmap.getWidth() != srcBitmap.getWidth() || outBitmap.getHeight() != srcBitmap.getHeight()) {
            outBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawBitmap(srcBitmap, 0, 0, null);
        screenPaint.setAlpha(flareAlpha);
        canvas.drawBitmap(scaledBitmap, 0, 0, screenPaint);
        invalidate();
    }

    private static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outBitmap != null && !outBitmap.isRecycled() && imageRect != null) {
            canvas.drawBitmap(outBitmap, null, imageRect, paint);
        }
    }
}

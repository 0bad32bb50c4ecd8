package com.braviro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The cut-out person of the ID photo, filling the crop rectangle (the photo area) and centred in
 * it. One finger moves the person and two fingers scale it, to fit the head and shoulders to the
 * guide; the guide is left out of the draw that a save captures.
 */
public class IdphotoPersonView extends View {
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    /** The next draw is for the saved picture: it hides the guide, which shows again after it. */
    public boolean saving;
    private RectF cropRect = new RectF();
    private PersonAssistView personAssistView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public IdphotoPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                invalidate();
                return true;
            }
        });
    }

    public void setPersonAssistView(PersonAssistView personAssistView) {
        this.personAssistView = personAssistView;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Places the person anew: scaled to cover the crop rectangle, centred in it. */
    public void refresh() {
        matrix.reset();
        if (bitmap != null && !cropRect.isEmpty()) {
            float scale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2, cropRect.centerY() - bitmap.getHeight() * scale / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (saving && personAssistView != null) {
            personAssistView.setVisibility(INVISIBLE);
            post(() -> personAssistView.setVisibility(VISIBLE));
        }
        saving = false;
        if (bitmap != null && !bitmap.isRecycled() && cropRect != null) {
            canvas.save();
            canvas.clipRect(cropRect);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}

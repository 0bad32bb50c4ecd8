package com.bramerel.adjustbody;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two lines across the picture that the user drags up and down to mark a band: hips to ankles for
 * longer legs. The lines are kept as picture rows and drawn through the picture's place on screen,
 * which the screen hands on from the PhotoSurfaceView (setLimit), so they stay on the picture.
 * While the legs are stretched, the band is drawn stretch times as tall. The seek bar controller
 * runs as a line is grabbed: the bar's step ends, and the new band starts a new one.
 */
public class AdjustLegView extends View {
    /** The lines, as rows of the picture; negative until the picture is known. */
    public float top = -1, bottom = -1;
    public float stretch = 1;
    protected float defaultTop = 0.5f, defaultBottom = 0.9f;
    protected PhotoSurfaceView mPhotoSurfaceView;
    private Runnable controller;
    private final RectF limit = new RectF();
    private float scale = 1;
    private int dragged;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdjustLegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFF7B935);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    public void setmPhotoSurfaceView(PhotoSurfaceView view) {
        mPhotoSurfaceView = view;
    }

    public void setSeekBarController(Runnable controller) {
        this.controller = controller;
    }

    /** The picture lies in rect, scale screen pixels to its pixel; the lines start at their default rows. */
    public void setLimit(RectF rect, float scale) {
        limit.set(rect);
        this.scale = scale;
        if (top < 0) {
            top = rect.height() / scale * defaultTop;
            bottom = rect.height() / scale * defaultBottom;
        }
        invalidate();
    }

    /** The band as it now shows: the stretched band becomes the band. */
    public void fold() {
        bottom = top + (bottom - top) * stretch;
        stretch = 1;
    }

    private float[] lineYs() {
        return new float[]{limit.top + top * scale, limit.top + (top + (bottom - top) * stretch) * scale};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] ys = lineYs();
        int color = paint.getColor();
        paint.setAlpha(40);
        canvas.drawRect(limit.left, ys[0], limit.right, ys[1], paint);
        paint.setColor(color);
        float handle = getResources().getDisplayMetrics().density * 8;
        for (float y : ys) {
            canvas.drawLine(limit.left, y, limit.right, y, paint);
            canvas.drawCircle(limit.right - handle * 2, y, handle, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float[] ys = lineYs();
            float reach = getResources().getDisplayMetrics().density * 24;
            dragged = Math.abs(y - ys[0]) < Math.min(reach, Math.abs(y - ys[1])) ? 1 : Math.abs(y - ys[1]) < reach ? 2 : 0;
            if (dragged == 0) {
                return false;
            }
            fold();
            if (controller != null) {
                controller.run();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float row = Math.max(0, Math.min(limit.height() / scale, (y - limit.top) / scale)), gap = 12 / scale;
            if (dragged == 1) {
                top = Math.min(row, bottom - gap);
            } else if (dragged == 2) {
                bottom = Math.max(row, top + gap);
            }
            invalidate();
        }
        return true;
    }
}

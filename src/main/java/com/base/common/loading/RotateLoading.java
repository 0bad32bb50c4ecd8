/*
 * A spinner view that, once started, draws two opposite 100-degree white arcs and turns them 10
 * degrees per frame. Each onDraw requests the next frame; stop makes onDraw return early, which
 * ends that loop.
 */
package com.base.common.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A spinner: two arcs turning while the work it stands for runs. */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private boolean isStart;
    private float angle;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        isStart = true;
        invalidate();
    }

    public void stop() {
        isStart = false;
        invalidate();
    }

    /** True while it spins. */
    public boolean isStart() {
        return isStart;
    }

    public void startLoading() {
        start();
    }

    public void stopLoading() {
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isStart) {
            return;
        }
        // The stroke is a tenth of the shorter side, and the arc box is inset by it so the stroke
        // stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        arcRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(arcRect, angle, 100, false, paint);
        canvas.drawArc(arcRect, angle + 180, 100, false, paint);
        // Wrapping at 360 keeps the angle bounded, and one full turn takes 36 frames.
        angle = (angle + 10) % 360;
        postInvalidateOnAnimation();
    }
}

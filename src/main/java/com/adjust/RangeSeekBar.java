/*
 * A single-thumb slider view that reads its range, starting value and track drawable from XML
 * attributes. It draws the drawable as a thin track inset by the thumb radius, with a white
 * shadowed circle at the current value, and maps touch x positions back to values. Every change,
 * whether from setProgress or a touch, goes through change. Change clamps the value to min..max,
 * passes it through the overridable snap hook, redraws and notifies the listener with max as the
 * upper bound. Touch down asks the parent not to intercept and reports a tracking start before the
 * first change.
 */
package com.adjust;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorlalin.background.editor.R;

import app.adjust.OnRangeChangedListener;

/**
 * A bar with one thumb over a value range (attributes rsb_min, rsb_max, rsb_progress), drawn over its progress
 * drawable. The listener hears every change, with isFromUser true while a finger moves the thumb.
 */
public class RangeSeekBar extends View {
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;
    private final float min;
    private final float max;
    private float progress;
    private Drawable progressDrawable;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        min = values.getFloat(R.styleable.RangeSeekBar_rsb_min, 0f);
        max = values.getFloat(R.styleable.RangeSeekBar_rsb_max, 100f);
        progress = values.getFloat(R.styleable.RangeSeekBar_rsb_progress, min);
        Drawable drawable = values.getDrawable(R.styleable.RangeSeekBar_android_progressDrawable);
        // mutate gives this view its own drawable state, so later changes to it do not affect
        // other users of the same resource.
        progressDrawable = drawable == null ? null : drawable.mutate();
        values.recycle();
        float density = getResources().getDisplayMetrics().density;
        // Sizes are dp converted to pixels: at density 2 the thumb radius is 18 px and the track
        // is 8 px tall.
        thumbRadius = 9 * density;
        trackHeight = 4 * density;
        thumbPaint.setColor(0xFFFFFFFF);
        thumbPaint.setShadowLayer(density, 0, 0, 0x80000000);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float value) {
        change(value, false);
    }

    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    public void setProgressDrawable(Drawable drawable) {
        progressDrawable = drawable;
        invalidate();
    }

    /** The value a bar stops at; every value between min and max here. */
    protected float snap(float value) {
        return value;
    }

    private void change(float value, boolean fromUser) {
        // Clamping happens before snap, so a subclass hook only sees in-range values; with min 0
        // and max 100, an input of 130 becomes 100 before snapping.
        progress = snap(Math.max(min, Math.min(max, value)));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, progress, max, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - 2 * thumbRadius;
        // The usable track runs from thumbRadius to width minus thumbRadius. With width 236,
        // radius 18, min 0, max 100 and x 118, value is 100 * 100 / 200 = 50. Math.max keeps the
        // divisor at least 1 when the view is narrower than two thumbs, and out-of-range values
        // are clamped later in change.
        float value = min + (max - min) * (event.getX() - thumbRadius) / Math.max(width, 1f);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture once the finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                change(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                change(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        if (progressDrawable != null) {
            progressDrawable.setBounds(Math.round(thumbRadius), Math.round(centerY - trackHeight / 2),
                    Math.round(getWidth() - thumbRadius), Math.round(centerY + trackHeight / 2));
            progressDrawable.draw(canvas);
        }
        // This is the inverse of the touch mapping in onTouchEvent, so the thumb sits under the
        // finger that set it.
        float x = thumbRadius + (getWidth() - 2 * thumbRadius) * (progress - min) / (max - min);
        canvas.drawCircle(x, centerY, thumbRadius, thumbPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height wraps to the thumb diameter plus vertical padding unless the parent's spec fixes
        // it; width follows the default rules.
        int height = resolveSize(Math.round(thumbRadius * 2 + getPaddingTop() + getPaddingBottom()), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }
}

/*
 * A slider view from b to c that draws a grey track, then an accent-coloured segment from the zero
 * point (clamped into the range) to the thumb. While a finger is down, it also draws a bubble with
 * the rounded value above the thumb. All sizes are fractions of the view height: the thumb radius
 * is a sixth of it, and the track sits at two thirds of it. The value is stored as a float, but
 * every listener call gets it rounded to int. setProgress reports fromUser false, touches report
 * true, and touches end with onActionUp.
 */
package com.base.common.UI.bubbleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorlalin.background.editor.R;

/**
 * A seek bar from b (the least value) to c (the greatest) that shows its value in a bubble above
 * the thumb while the finger moves it. The part between 0 and the thumb is coloured.
 */
public class BubbleSeekBar extends View {
    public float b = 0f;
    public float c = 100f;
    private float progress;
    private boolean dragging;
    private OnProgressChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Told of each change of the value, and of the finger leaving the bar. */
    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bar, int progress, boolean fromUser);

        void onActionUp(BubbleSeekBar bar, int progress);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public void setProgress(float value) {
        progress = Math.max(b, Math.min(c, value));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), false);
        }
    }

    private float radius() {
        // Thumb radius, also used as the inset at each end of the track so the thumb stays inside
        // the view.
        return getHeight() / 6f;
    }

    private float xOf(float value) {
        // Maps a value to x, with b at radius() and c at width minus radius(). With width 300,
        // height 60 (radius 10), b 0, c 100 and value 50, x is 10 + 0.5 * 280 = 150.
        return radius() + (value - b) / (c - b) * (getWidth() - 2 * radius());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The coloured segment starts at 0 when 0 lies in the range, otherwise at the nearer end;
        // with b at -50 it grows either way from the middle.
        float y = getHeight() * 2 / 3f, zero = xOf(Math.max(b, Math.min(c, 0f))), x = xOf(progress);
        paint.setStrokeWidth(radius() / 2);
        paint.setColor(0xFF5A5A5A);
        canvas.drawLine(radius(), y, getWidth() - radius(), y, paint);
        paint.setColor(getResources().getColor(R.color.accent_color));
        canvas.drawLine(zero, y, x, y, paint);
        canvas.drawCircle(x, y, radius(), paint);
        if (dragging) {
            float bubbleY = getHeight() / 4f;
            canvas.drawCircle(x, bubbleY, getHeight() / 4f, paint);
            paint.setColor(0xFF202020);
            paint.setTextSize(getHeight() / 5f);
            canvas.drawText(String.valueOf(getProgress()), x, bubbleY + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            invalidate();
            if (listener != null) {
                listener.onActionUp(this, getProgress());
            }
            return true;
        }
        dragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        int old = getProgress();
        // Inverse of xOf, clamped into b..c.
        progress = Math.max(b, Math.min(c, b + (event.getX() - radius()) / (getWidth() - 2 * radius()) * (c - b)));
        invalidate();
        // Listeners hear only changes of the rounded value, plus the first touch down, so small
        // finger moves within one integer step stay silent.
        if (listener != null && (old != getProgress() || action == MotionEvent.ACTION_DOWN)) {
            listener.onProgressChanged(this, getProgress(), true);
        }
        return true;
    }
}

/*
 * Keeps the range as times in ms and turns them into x positions with timeToPosition: the left
 * edge of the mapped area sits at (width - rangeWidth) / 2. A touch down picks a handle, each move
 * turns x back into a time, clamps it and calls requestLayout. onLayout then places the overlay
 * layouts from those times, and dispatchDraw paints them over the thumbnails. The overlay layouts
 * are assigned from outside, and nothing is placed or drawn until progressLayout is set.
 */
package com.image.singleselector.videoclip;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.common.util.DimenUtils;

/**
 * The thumbnail strip with the trim range drawn over it: a handle at each end of the range, shadows
 * outside it, a frame around it, the range's length above it and a marker at the playback time.
 * Dragging a handle moves that end of the range and tells the listener. The range spans rangeWidth
 * pixels in the middle of the bar, times 0 to the duration; the strip itself does not scroll.
 */
public class VideoTrimRangeBar extends RecyclerView {
    /** Told each time a handle moves, with the new range in ms. */
    public interface TrimRangeListener {
        void onTrimRangeChanged(long startMs, long endMs);
    }

    /**
     * This is the smallest gap kept between start and end, and it is capped at the duration when
     * the range is dragged.
     */
    private static final long MIN_RANGE_MS = 1000;
    public boolean isDragging;
    /** The edges of the playback marker, in px from the bar's left. */
    public float progressLeft, progressRight;
    public RelativeLayout progressLayout, scrollPanelLayout, trimTimeLayout, leftHandleLayout, rightHandleLayout, leftShadowLayout, rightShadowLayout;
    /**
     * The setters store these values unclamped; only a drag keeps them within 0..durationMs and at
     * least the gap apart.
     */
    private long durationMs, trimStartMs, trimEndMs;
    private int rangeWidth;
    private View draggedHandle;
    private TrimRangeListener listener;

    public VideoTrimRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoTrimRangeBarListener(TrimRangeListener listener) {
        this.listener = listener;
    }

    public void setRangeWidth(int rangeWidth) {
        this.rangeWidth = rangeWidth;
    }

    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
        requestLayout();
    }

    public void setTrimStartTime(long startMs) {
        trimStartMs = startMs;
        requestLayout();
    }

    public void setTrimEndTime(long endMs) {
        trimEndMs = endMs;
        requestLayout();
    }

    public void setTrimTimeText(String text) {
        ((TextView) trimTimeLayout.getChildAt(0)).setText(text);
        requestLayout();
    }

    /** The x of a video time on the bar. */
    public float timeToPosition(int ms) {
        float left = (getWidth() - rangeWidth) / 2f;
        // Example: width 1000 and rangeWidth 800 put left at 100, and with a duration of 10000,
        // 2500 ms maps to 100 + 2500*800/10000 = 300. The long cast keeps ms*rangeWidth from
        // overflowing an int, which 3,000,000 ms times 800 would do.
        return durationMs <= 0 ? left : left + (long) ms * rangeWidth / (float) durationMs;
    }

    private long positionToTime(float x) {
        // This is the inverse of timeToPosition, clamped. With the numbers above, x 300 gives 2500
        // ms, and x 50 gives -625, which is clamped to 0.
        long ms = Math.round((x - (getWidth() - rangeWidth) / 2f) * durationMs / rangeWidth);
        return Math.max(0, Math.min(durationMs, ms));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every touch is taken here, and onTouchEvent never calls super, so the strip never
        // scrolls and its items never receive touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle within reach of the finger is taken.
                float toStart = Math.abs(x - timeToPosition((int) trimStartMs)), toEnd = Math.abs(x - timeToPosition((int) trimEndMs));
                // The handle must be within 24dp; a tie, as when start equals end, goes to the
                // left handle.
                draggedHandle = Math.min(toStart, toEnd) > DimenUtils.dpToPx(24) ? null : toStart <= toEnd ? leftHandleLayout : rightHandleLayout;
                isDragging = draggedHandle != null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggedHandle == null || durationMs <= 0) {
                    break;
                }
                // Example: a 600 ms video gives a gap of 600 rather than 1000, so the two ends can
                // still be told apart.
                long gap = Math.min(MIN_RANGE_MS, durationMs);
                if (draggedHandle == leftHandleLayout) {
                    // The left handle stops gap ms before the end, and the right one stops gap ms
                    // after the start.
                    trimStartMs = Math.min(positionToTime(x), trimEndMs - gap);
                } else {
                    trimEndMs = Math.max(positionToTime(x), trimStartMs + gap);
                }
                // requestLayout is needed because the handles, shadows and frame are positioned in
                // onLayout, not in onDraw.
                requestLayout();
                invalidate();
                if (listener != null) {
                    listener.onTrimRangeChanged(trimStartMs, trimEndMs);
                }
                break;
            // Up, cancel and any other action, including a second finger, end the drag.
            default:
                draggedHandle = null;
                isDragging = false;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The thumbnails are laid out first, and the overlays are placed over them afterwards.
        super.onLayout(changed, l, t, r, b);
        if (progressLayout == null) {
            return;
        }
        float startX = timeToPosition((int) trimStartMs), endX = timeToPosition((int) trimEndMs);
        // The space above the top padding holds the range-length text, and everything else fills
        // the area below it.
        int top = getPaddingTop(), bottom = getHeight();
        place(leftShadowLayout, 0, top, startX, bottom);
        place(rightShadowLayout, endX, top, getWidth(), bottom);
        place(scrollPanelLayout, startX, top, endX, bottom);
        // Each handle sits just outside its end of the range and takes its width from its layout
        // params.
        place(leftHandleLayout, startX - leftHandleLayout.getLayoutParams().width, top, startX, bottom);
        place(rightHandleLayout, endX, top, endX + rightHandleLayout.getLayoutParams().width, bottom);
        float half = progressLayout.getLayoutParams().width / 2f;
        // The marker is widened by half its own width on each side of progressLeft and
        // progressRight.
        place(progressLayout, progressLeft - half, top, progressRight + half, bottom);
        // The text is measured at its natural width and exactly the top padding in height, then
        // centred on the middle of the range.
        trimTimeLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(top, MeasureSpec.EXACTLY));
        half = trimTimeLayout.getMeasuredWidth() / 2f;
        place(trimTimeLayout, (startX + endX) / 2 - half, 0, (startX + endX) / 2 + half, top);
    }

    private static void place(View view, float left, float top, float right, float bottom) {
        // The right edge is never allowed left of the left edge, so a reversed span gets zero
        // width instead of a negative one.
        int l = Math.round(left), r = Math.max(l, Math.round(right)), t = Math.round(top), b = Math.round(bottom);
        // An exact measure is made before layout so the view's children are sized to this box.
        view.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        view.layout(l, t, r, b);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // super draws the thumbnails first, so the overlays drawn after it sit on top of them.
        super.dispatchDraw(canvas);
        if (progressLayout == null) {
            return;
        }
        for (View view : new View[]{leftShadowLayout, rightShadowLayout, scrollPanelLayout, leftHandleLayout, rightHandleLayout, progressLayout, trimTimeLayout}) {
            canvas.save();
            // view.draw paints in the view's own coordinates, so the canvas is moved to its
            // laid-out position first.
            canvas.translate(view.getLeft(), view.getTop());
            view.draw(canvas);
            canvas.restore();
        }
    }
}

/*
 * Keeps two rectangles in view coordinates: bounds, the image's area, and cropRect inside it.
 * onDraw dims around cropRect and draws thirds inside it. ACTION_DOWN decides what the touch grabs
 * and stores it in dragCorner. Each ACTION_MOVE then either moves cropRect by a clamped amount or
 * passes the point to dragCorner(). setCropRect or setAspectRatio must run first to give the
 * bounds.
 */
package com.bramerel.cropandrotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame over an image: the area outside it is dimmed, a drag inside moves it, a drag at
 * a corner resizes it, kept inside the image's bounds and, when a ratio is set, at that ratio.
 */
public class CropImageView extends View {
    /**
     * Used both as the smallest side a corner drag allows and as the reach around a corner that
     * counts as grabbing it.
     */
    private static final float MIN_SIZE = 48f;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final RectF cropRect = new RectF();
    /** Width over height, or −1 for a free crop. */
    private float ratio = -1f;
    /** The corner being dragged (0 top left, clockwise), −1 for a move, −2 for none. */
    private int dragCorner = -2;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
    }

    /** Sets the image's bounds and crops all of it. */
    public void setCropRect(RectF rect) {
        bounds.set(rect);
        cropRect.set(rect);
        invalidate();
    }

    /** Sets the image's bounds and the largest centred crop at ratio (width over height); −1 frees it. */
    public void setAspectRatio(RectF rect, float ratio) {
        bounds.set(rect);
        this.ratio = ratio;
        if (ratio <= 0) {
            cropRect.set(rect);
        } else {
            // Takes the widest frame that fits both ways. For example, an 800 by 600 rect at ratio
            // 1 gives 600 by 600 with its left edge at 100.
            float width = Math.min(rect.width(), rect.height() * ratio);
            float height = width / ratio;
            cropRect.set(rect.centerX() - width / 2f, rect.centerY() - height / 2f, rect.centerX() + width / 2f, rect.centerY() + height / 2f);
        }
        invalidate();
    }

    public RectF getCropRect() {
        // A copy, so callers cannot change the frame by editing the result.
        return new RectF(cropRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The strips above and below span the full width of the bounds. The side strips only span
        // the crop's height, so the four never overlap.
        canvas.drawRect(bounds.left, bounds.top, bounds.right, cropRect.top, dimPaint);
        canvas.drawRect(bounds.left, cropRect.bottom, bounds.right, bounds.bottom, dimPaint);
        canvas.drawRect(bounds.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, bounds.right, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect, framePaint);
        // i of 1 and 2 place lines at one third and two thirds of each side.
        for (int i = 1; i < 3; i++) {
            float x = cropRect.left + cropRect.width() * i / 3f;
            float y = cropRect.top + cropRect.height() * i / 3f;
            canvas.drawLine(x, cropRect.top, x, cropRect.bottom, framePaint);
            canvas.drawLine(cropRect.left, y, cropRect.right, y, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested first, so a press near a corner inside the frame resizes it
                // rather than moving it.
                dragCorner = cornerAt(x, y);
                if (dragCorner == -2 && cropRect.contains(x, y)) {
                    dragCorner = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner == -1) {
                    // The move is clamped so no edge crosses the bounds. For example, with left at
                    // 10, bounds.left at 0 and a drag of -30, dx becomes -10.
                    float dx = Math.max(bounds.left - cropRect.left, Math.min(bounds.right - cropRect.right, x - lastX));
                    float dy = Math.max(bounds.top - cropRect.top, Math.min(bounds.bottom - cropRect.bottom, y - lastY));
                    cropRect.offset(dx, dy);
                } else if (dragCorner >= 0) {
                    dragCorner(x, y);
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the drag, so later moves do nothing until
                // the next press.
                dragCorner = -2;
        }
        // Saved on every event, since the move branch works from the change since the last one.
        lastX = x;
        lastY = y;
        return true;
    }

    private int cornerAt(float x, float y) {
        float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top, cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
        for (int i = 0; i < 4; i++) {
            // Each corner has a square of side 2 × MIN_SIZE around it, and the first match in
            // clockwise order wins.
            if (Math.abs(x - corners[2 * i]) < MIN_SIZE && Math.abs(y - corners[2 * i + 1]) < MIN_SIZE) {
                return i;
            }
        }
        return -2;
    }

    /** Moves the dragged corner to (x, y) inside the bounds; the opposite corner stays. */
    private void dragCorner(float x, float y) {
        // Corners 0 and 3 lie on the left, and 0 and 1 on the top.
        boolean left = dragCorner == 0 || dragCorner == 3, top = dragCorner < 2;
        float fixedX = left ? cropRect.right : cropRect.left, fixedY = top ? cropRect.bottom : cropRect.top;
        // The distance from the fixed corner is capped by the room towards the bounds, then raised
        // to MIN_SIZE. Taking the absolute value keeps the frame from flipping when the finger
        // crosses the fixed corner.
        float width = Math.max(MIN_SIZE, Math.min(Math.abs(x - fixedX), left ? fixedX - bounds.left : bounds.right - fixedX));
        float height = Math.max(MIN_SIZE, Math.min(Math.abs(y - fixedY), top ? fixedY - bounds.top : bounds.bottom - fixedY));
        if (ratio > 0) {
            float maxHeight = top ? fixedY - bounds.top : bounds.bottom - fixedY;
            float maxWidth = left ? fixedX - bounds.left : bounds.right - fixedX;
            // Takes the larger of the dragged width and height × ratio, capped by what fits both
            // ways. For example, ratio 1.5, width 300, height 240, maxWidth 400 and maxHeight 200
            // give min(360, 300) = 300 and a height of 200.
            width = Math.min(Math.max(width, height * ratio), Math.min(maxWidth, maxHeight * ratio));
            height = width / ratio;
        }
        // Rebuilds the frame outward from the fixed corner, in the direction of the dragged one.
        cropRect.set(left ? fixedX - width : fixedX, top ? fixedY - height : fixedY, left ? fixedX : fixedX + width, top ? fixedY : fixedY + height);
    }
}

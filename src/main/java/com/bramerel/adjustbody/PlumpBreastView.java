/*
 * Keeps two circle centres and one shared radius in picture pixels, and maps them to the screen
 * through limit and scale. setLimit must come first: until then limit is empty, so the radius is 0
 * and no circle can be grabbed. Touch points are turned back into picture pixels, so a drag moves
 * a centre in the same units as the radius.
 */
package com.bramerel.adjustbody;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two circles on the picture that the user drags onto the breasts; their radius follows the
 * circle size bar. Centres and radius are in picture pixels, drawn through the picture's place on
 * screen (setLimit). The seek bar controller runs as a circle is grabbed.
 */
public class PlumpBreastView extends View {
    /**
     * A negative x marks a centre not yet placed; the first setLimit places both.
     */
    public final PointF[] centres = {new PointF(-1, -1), new PointF(-1, -1)};
    public float radius;
    /**
     * The default of 50 gives a radius of 12 % of the picture's width.
     */
    private int sizeProgress = 50;
    private PhotoSurfaceView mPhotoSurfaceView;
    private Runnable controller;
    private final RectF limit = new RectF();
    /**
     * Screen pixels per picture pixel. lastX and lastY are kept in picture pixels.
     */
    private float scale = 1, lastX, lastY;
    private PointF dragged;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlumpBreastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFF7B935);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    public void setmPhotoSurfaceView(PhotoSurfaceView view) {
        mPhotoSurfaceView = view;
    }

    public void setSeekBarController(Runnable controller) {
        this.controller = controller;
    }

    /** The radius from the circle size bar, 0..100: from 4 % to 20 % of the picture's width. */
    public void setSizeProgress(int progress) {
        sizeProgress = progress;
        // limit.width() / scale is the picture's width. For example, 540 on screen at scale 0.5
        // gives 1080, and progress 50 gives 0.04 + 0.08 = 0.12, so the radius is 129.6.
        radius = limit.width() / scale * (0.04f + 0.16f * progress / 100);
        invalidate();
    }

    public void setLimit(RectF rect, float scale) {
        limit.set(rect);
        this.scale = scale;
        // Only the first call places the centres, at 40 % and 60 % of the width and 35 % of the
        // height. Later calls keep where the user dragged them.
        if (centres[0].x < 0) {
            float width = rect.width() / scale, height = rect.height() / scale;
            centres[0].set(width * 0.4f, height * 0.35f);
            centres[1].set(width * 0.6f, height * 0.35f);
        }
        // Recomputes the radius for the new width and scale.
        setSizeProgress(sizeProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (PointF centre : centres) {
            canvas.drawCircle(limit.left + centre.x * scale, limit.top + centre.y * scale, radius * scale, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Inverse of the mapping in onDraw, so touches compare directly with centres and radius.
        float x = (event.getX() - limit.left) / scale, y = (event.getY() - limit.top) / scale;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragged = null;
            for (PointF centre : centres) {
                // With no break, the later circle wins when the point lies in both.
                if (Math.hypot(x - centre.x, y - centre.y) < radius) {
                    dragged = centre;
                }
            }
            if (dragged == null) {
                // Returning false on the press means the rest of this gesture goes elsewhere, so a
                // MOVE is only handled while dragged is set.
                return false;
            }
            if (controller != null) {
                controller.run();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Moves by the change since the last event. Nothing keeps the centre inside the
            // picture.
            dragged.offset(x - lastX, y - lastY);
            invalidate();
        }
        // Stored for the press too, so the first move's change is measured from where the finger
        // went down.
        lastX = x;
        lastY = y;
        return true;
    }
}

/*
 * A matrix-based image view that adds pinch zoom. The scale detector multiplies the inherited user
 * matrix around the fingers' focus point and reapplies the combined display matrix. With scaling
 * switched off, touches go to the base class handling instead.
 */
package com.base.common.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** An ImageViewTouchBase that the user may zoom with two fingers, unless scaling is switched off. */
public class ImageViewTouch extends ImageViewTouchBase {
    private boolean scaleEnabled = true;
    private final ScaleGestureDetector scaleDetector;
    public OnFlingListener flingListener;

    /** Told of a fling on the image; the editor wants none. */
    public interface OnFlingListener {
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // postScale composes with the current zoom, so pinch steps accumulate: factors 1.1
                // then 1.2 give 1.32.
                userMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setFlingListener(OnFlingListener listener) {
        flingListener = listener;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scaleEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Returning true keeps later events of the gesture coming to this view while zooming.
        return true;
    }
}

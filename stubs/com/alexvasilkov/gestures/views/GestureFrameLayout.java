// Stand-in for GestureViews' com.alexvasilkov.gestures.views.GestureFrameLayout. The served
// library (com.alexvasilkov:gesture-views) asks the activity for a display, which this host lacks,
// takes one-finger drags itself and zooms by its own matrix, where the app's views read the scale
// and translation of the child.
package com.alexvasilkov.gestures.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.alexvasilkov.gestures.GestureController;

/**
 * A FrameLayout whose child the user zooms and pans with two fingers; one finger goes on to the
 * child, which gets its touches in its own coordinates whatever the zoom.
 */
public class GestureFrameLayout extends FrameLayout {
    private final ScaleGestureDetector scaleDetector;
    private float lastFocusX, lastFocusY;
    private final GestureController controller = new GestureController(this);

    public GestureController getController() {
        return controller;
    }

    public GestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!controller.getSettings().isZoomEnabled()) {
                    return true;
                }
                View child = getChildAt(0);
                float scale = Math.max(1f, Math.min(controller.getSettings().getMaxZoom(), child.getScaleX() * detector.getScaleFactor()));
                child.setScaleX(scale);
                child.setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = getChildCount() > 0 && event.getPointerCount() > 1 && (controller.getSettings().isPanEnabled() || controller.getSettings().isZoomEnabled());
        if (intercept) {
            lastFocusX = focus(event, false);
            lastFocusY = focus(event, true);
        }
        return intercept;
    }

    /** The mean x (or y) of the fingers that stay down; a finger being lifted is left out. */
    private static float focus(MotionEvent event, boolean vertical) {
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = event.getPointerCount() - (skip >= 0 ? 1 : 0);
        float focus = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                focus += (vertical ? event.getY(i) : event.getX(i)) / count;
            }
        }
        return focus;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        float focusX = focus(event, false), focusY = focus(event, true);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && controller.getSettings().isPanEnabled()) {
            View child = getChildAt(0);
            child.setTranslationX(child.getTranslationX() + focusX - lastFocusX);
            child.setTranslationY(child.getTranslationY() + focusY - lastFocusY);
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        return true;
    }
}

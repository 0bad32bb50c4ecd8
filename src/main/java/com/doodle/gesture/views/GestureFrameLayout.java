package com.doodle.gesture.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrevik.gesture.Settings;

/**
 * A FrameLayout whose child the user zooms and pans with two fingers; one finger goes on to the
 * child, which gets its touches in its own coordinates whatever the zoom.
 */
public class GestureFrameLayout extends FrameLayout {
    private static final float MAX_ZOOM = 4f;
    private final ScaleGestureDetector scaleDetector;
    private float lastFocusX, lastFocusY;
    private final Controller controller = new Controller();

    /** Holds the settings that switch the gestures on and off. */
    public static class Controller {
        public final Settings L = new Settings();
    }

    public Controller getController() {
        return controller;
    }

    public GestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!controller.L.t) {
                    return true;
                }
                View child = getChildAt(0);
                float scale = Math.max(1f, Math.min(MAX_ZOOM, child.getScaleX() * detector.getScaleFactor()));
                child.setScaleX(scale);
                child.setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return getChildCount() > 0 && event.getPointerCount() > 1 && (controller.L.r || controller.L.t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        float focusX = 0, focusY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            focusX += event.getX(i) / event.getPointerCount();
            focusY += event.getY(i) / event.getPointerCount();
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && controller.L.r) {
            View child = getChildAt(0);
            child.setTranslationX(child.getTranslationX() + focusX - lastFocusX);
            child.setTranslationY(child.getTranslationY() + focusY - lastFocusY);
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        return true;
    }
}

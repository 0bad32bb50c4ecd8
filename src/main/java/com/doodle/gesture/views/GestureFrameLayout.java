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
    private final ScaleGestureDetector scaleDetector;
    private float lastFocusX, lastFocusY;
    private final Controller controller = new Controller();

    /** Holds the settings that switch the gestures on and off; q() undoes the zoom and pan. */
    public class Controller {
        public final Settings L = new Settings();

        public void q() {
            View child = getChildAt(0);
            if (child != null) {
                child.setScaleX(1f);
                child.setScaleY(1f);
                child.setTranslationX(0f);
                child.setTranslationY(0f);
            }
        }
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
                float scale = Math.max(1f, Math.min(controller.L.maxZoom, child.getScaleX() * detector.getScaleFactor()));
                child.setScaleX(scale);
                child.setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = getChildCount() > 0 && event.getPointerCount() > 1 && (controller.L.r || controller.L.t);
        if (intercept) {
            int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            int count = event.getPointerCount() - (skip >= 0 ? 1 : 0);
            lastFocusX = 0;
            lastFocusY = 0;
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i == skip) continue;
                lastFocusX += event.getX(i) / count;
                lastFocusY += event.getY(i) / count;
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = event.getPointerCount() - (skip >= 0 ? 1 : 0);
        float focusX = 0, focusY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            focusX += event.getX(i) / count;
            focusY += event.getY(i) / count;
        }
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

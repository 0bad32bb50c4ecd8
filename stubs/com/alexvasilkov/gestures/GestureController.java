// Stand-in for GestureViews' com.alexvasilkov.gestures.GestureController (see GestureFrameLayout here).
package com.alexvasilkov.gestures;

import android.view.View;
import android.view.ViewGroup;

/** Holds the settings of a gesture layout; resetState() undoes the zoom and pan of its child. */
public class GestureController {
    private final View targetView;
    private final Settings settings = new Settings();

    public GestureController(View targetView) {
        this.targetView = targetView;
    }

    public Settings getSettings() {
        return settings;
    }

    public void resetState() {
        View child = ((ViewGroup) targetView).getChildAt(0);
        if (child != null) {
            child.setScaleX(1f);
            child.setScaleY(1f);
            child.setTranslationX(0f);
            child.setTranslationY(0f);
        }
    }
}

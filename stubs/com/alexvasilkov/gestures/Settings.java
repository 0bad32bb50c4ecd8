// Stand-in for GestureViews' com.alexvasilkov.gestures.Settings (see GestureFrameLayout here).
package com.alexvasilkov.gestures;

/**
 * Which gestures a GestureFrameLayout answers: panning, zooming (up to the largest zoom) and
 * double taps (it answers none). The overscroll, double-tap zoom and overzoom factor are kept.
 */
public class Settings {
    private boolean isPanEnabled = true, isZoomEnabled = true, isDoubleTapEnabled = true;
    private float maxZoom = 4f, doubleTapZoom, overzoomFactor;
    private float overscrollDistanceX, overscrollDistanceY;

    Settings() {
    }

    public Settings setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
        return this;
    }

    public Settings setDoubleTapZoom(float doubleTapZoom) {
        this.doubleTapZoom = doubleTapZoom;
        return this;
    }

    public Settings setOverzoomFactor(float overzoomFactor) {
        this.overzoomFactor = overzoomFactor;
        return this;
    }

    public Settings setOverscrollDistance(float x, float y) {
        overscrollDistanceX = x;
        overscrollDistanceY = y;
        return this;
    }

    public Settings setPanEnabled(boolean enabled) {
        isPanEnabled = enabled;
        return this;
    }

    public Settings setZoomEnabled(boolean enabled) {
        isZoomEnabled = enabled;
        return this;
    }

    public Settings setDoubleTapEnabled(boolean enabled) {
        isDoubleTapEnabled = enabled;
        return this;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public boolean isPanEnabled() {
        return isPanEnabled;
    }

    public boolean isZoomEnabled() {
        return isZoomEnabled;
    }
}

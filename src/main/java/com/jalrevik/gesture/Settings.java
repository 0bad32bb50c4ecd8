package com.jalrevik.gesture;

/**
 * Which gestures a GestureFrameLayout answers: r pans, t zooms, w rotates (it never rotates). The
 * beauty screen's stickers also set i and j (their gesture modes), o (the overscroll, kept for
 * them) and p, the largest zoom.
 */
public class Settings {
    public boolean r = true, t = true, w = true;
    public int i, j;
    public float overscrollX, overscrollY, maxZoom = 4f;

    public void o(float x, float y) {
        overscrollX = x;
        overscrollY = y;
    }

    public void p(float zoom) {
        maxZoom = zoom;
    }
}

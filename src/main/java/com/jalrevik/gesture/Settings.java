package com.jalrevik.gesture;

/** Which gestures a GestureFrameLayout answers: r pans, t zooms, w rotates (it never rotates). */
public class Settings {
    public boolean r = true, t = true, w = true;
}

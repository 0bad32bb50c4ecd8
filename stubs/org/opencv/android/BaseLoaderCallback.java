package org.opencv.android;

import android.content.Context;

/**
 * Stand-in for OpenCV's Android loader callback (org.opencv.android.BaseLoaderCallback, not in
 * OpenCV's desktop jar): it gets the loader's status (0 loaded, 2 market error, 3 install
 * cancelled, 4 incompatible manager, 255 failed).
 */
public abstract class BaseLoaderCallback {
    protected Context mAppContext;

    public BaseLoaderCallback(Context AppContext) {
        mAppContext = AppContext;
    }

    public abstract void onManagerConnected(int status);
}

/*
 * Builds two endlessly looping rotations at even speed, each turning its view around the view's
 * own centre: the outer one clockwise once every 1.2 s and the inner one counter-clockwise once
 * every 0.8 s. Nothing here starts them.
 */
package com.brinelin.editlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

/** A "downloading" mark: its first two children, two rings, turn in opposite directions. */
public class RecyclingTransitionView extends FrameLayout {
    public View outerView, innerView;
    public Animation outerAnimation = spin(0, 360, 1200), innerAnimation = spin(360, 0, 800);

    public RecyclingTransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation has finished, so they are read here and not in
        // the constructor; getChildAt gives null for a child that is missing.
        outerView = getChildAt(0);
        innerView = getChildAt(1);
    }

    private static Animation spin(float from, float to, long duration) {
        // A pivot of 0.5 relative to the view's own size puts the pivot at the view's centre.
        RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }
}

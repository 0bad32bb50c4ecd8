package com.image.singleselector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/** The viewer's pages. While a page is zoomed in (doubleTapEnabled) its drags pan the picture instead of turning the page. */
public class SpeedRecyclerView extends RecyclerView {
    public boolean doubleTapEnabled;

    public SpeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !doubleTapEnabled && super.onInterceptTouchEvent(event);
    }
}

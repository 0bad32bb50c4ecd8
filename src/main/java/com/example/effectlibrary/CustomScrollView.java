/*
 * Forwards each scroll change of this horizontal scroll view to one EffectScrollListener, once the
 * base class has handled it.
 */
package com.example.effectlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import lib.effect.vague.EffectScrollListener;

/** A sideways scroll view that tells its EffectScrollListener where it has scrolled to. */
public class CustomScrollView extends HorizontalScrollView {
    private EffectScrollListener scrollViewListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(EffectScrollListener listener) {
        scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The base class runs first, so the view has finished its own scroll handling before the
        // listener hears of it.
        super.onScrollChanged(x, y, oldX, oldY);
        // With no listener set, scrolls go unreported.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}

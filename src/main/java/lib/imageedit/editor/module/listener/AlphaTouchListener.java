/*
 * Forwards each touch on the surrounding layout to the fragment's strength bar as a touch on the
 * bar itself.
 */
package lib.imageedit.editor.module.listener;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/** Widens the strength bar's reach: a touch anywhere on the bar's touch layout moves the bar. */
public class AlphaTouchListener implements View.OnTouchListener {
    public final FilterListFragment fragment;

    public AlphaTouchListener(FilterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SeekBar bar = fragment.alphaSeekBar;
        // The touch is not consumed before the bar exists.
        if (bar == null) return false;
        // A copy is moved and sent, so the layout's own event is left as it was; the copy is
        // recycled once the bar has it.
        MotionEvent barEvent = MotionEvent.obtain(event);
        // Subtracting the bar's left edge maps x into the bar's own coordinates, and y is pinned
        // to the bar's middle, so the bar takes the touch whatever the finger's height.
        barEvent.setLocation(event.getX() - bar.getLeft(), bar.getHeight() / 2f);
        bar.onTouchEvent(barEvent);
        barEvent.recycle();
        // Consuming the touch keeps the rest of the gesture coming to this listener.
        return true;
    }
}

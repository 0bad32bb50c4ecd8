/*
 * Smooth-scrolls the activity's horizontal effect strip to an item's left edge. The target is the
 * item's left offset inside its RecyclerView plus that RecyclerView's left offset in the strip.
 */
package lib.effect.vague;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.effectlibrary.VagueActivity;

/** Scrolls the effect strip of VagueActivity to the item at index of a row. */
public class ScrollToEffectTask implements Runnable {
    private final VagueActivity activity;
    private final RecyclerView recyclerView;
    private final int index;

    public ScrollToEffectTask(VagueActivity activity, RecyclerView recyclerView, int index) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.index = index;
    }

    @Override
    public void run() {
        // findViewByPosition returns null for an item that is not laid out, and then the strip
        // does not move.
        View item = recyclerView.getLayoutManager().findViewByPosition(index);
        if (item != null) {
            activity.effectScrollView.smoothScrollTo(recyclerView.getLeft() + item.getLeft(), 0);
        }
    }
}

package support.gallery.core.snap;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Settles the viewer's pages one at a time; attach shows the page at currentPosition. */
public class SnapHelper {
    public int currentPosition;
    private final PagerSnapHelper pager = new PagerSnapHelper();

    public void attach(RecyclerView recyclerView) {
        pager.attachToRecyclerView(recyclerView);
        recyclerView.scrollToPosition(currentPosition);
    }
}

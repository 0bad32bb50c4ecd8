package support.gallery.core;

import com.image.singleselector.ShowProductionImageActivity;

/** After the viewer's last page is deleted: shows the new last page, once the list has been laid out again. */
public class ScrollRestoreRunnable implements Runnable {
    private final ShowProductionImageActivity activity;

    public ScrollRestoreRunnable(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.snapHelper.currentPosition = activity.deletePosition - 1;
        activity.snapHelper.attach(activity.recyclerView);
        activity.recyclerView.setAlpha(1.0f);
    }
}

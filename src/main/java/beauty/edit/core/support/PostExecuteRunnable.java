package beauty.edit.core.support;

import image.beauty.com.imagebeauty.BeautyActivity;

/** Once the loaded picture is laid out, its face points are asked for, for the tools that need them. */
public class PostExecuteRunnable implements Runnable {
    private final BeautyActivity activity;

    public PostExecuteRunnable(BeautyActivity.LoadImageTask task) {
        activity = task.activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && activity.mainFragment != null) {
            activity.mainFragment.detectFaces();
        }
    }
}

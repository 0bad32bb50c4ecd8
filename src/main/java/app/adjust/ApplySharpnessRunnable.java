package app.adjust;

import com.adjust.AdjustPhotoActivity;

/** Once the sharpened picture is rendered, takes it as the screen's working picture and shows it. */
public class ApplySharpnessRunnable implements Runnable {
    private final AdjustPhotoActivity activity;

    public ApplySharpnessRunnable(AdjustPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdjustPhotoActivity.workBitmap = activity.gpuImageView.getGPUImage().getBitmapWithFilterApplied();
        if (activity.mainImageView != null) {
            activity.mainImageView.setImageBitmap(AdjustPhotoActivity.workBitmap);
        }
    }
}

package app.body.edit;

import android.graphics.RectF;

import com.bramerel.adjustbody.AdjustLegActivity;

/** Hands the picture's place on screen from the PhotoSurfaceView to the overlays, which keep to it. */
public class LineLimitCallback {
    private final AdjustLegActivity activity;

    public LineLimitCallback(AdjustLegActivity activity) {
        this.activity = activity;
    }

    public void onLineLimit(RectF rect, float scale) {
        activity.legLineView.setLimit(rect, scale);
        activity.slimerWaistView.setLimit(rect, scale);
        activity.bodySmallWaistView.setLimit(rect, scale);
        activity.plumpBreastView.setLimit(rect, scale);
    }
}

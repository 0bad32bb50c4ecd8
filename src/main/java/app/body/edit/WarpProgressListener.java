package app.body.edit;

import com.base.common.UI.bubbleseekbar.BubbleSeekBar;
import com.bramerel.adjustbody.AdjustLegActivity;

/** A strength bar: moving it shows the warp, letting go makes it a step. */
public abstract class WarpProgressListener implements BubbleSeekBar.OnProgressChangedListener {
    protected final AdjustLegActivity activity;

    public WarpProgressListener(AdjustLegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(BubbleSeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            activate();
            warp(progress);
        }
    }

    @Override
    public void onActionUp(BubbleSeekBar bar, int progress) {
        activity.photoView.commitStep();
        activity.updateLastNextButtons();
    }

    /** Marks this bar's step open, and sets back a bar whose step it ends. */
    protected abstract void activate();

    protected abstract void warp(int progress);
}

package app.adjust;

import com.adjust.AdjustPhotoActivity;

/** The same capture as ApplySharpnessRunnable, when a colour-matrix tool is opened. */
public class CommitSharpnessRunnable extends ApplySharpnessRunnable {
    public CommitSharpnessRunnable(AdjustPhotoActivity activity) {
        super(activity);
    }
}

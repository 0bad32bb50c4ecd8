package app.body.edit;

import android.view.View;

import com.bramerel.adjustbody.AdjustLegActivity;

/** Keeps what the tool did, tattoos drawn into the picture, and goes back to the tools. */
public class DoneClickListener implements View.OnClickListener {
    private final AdjustLegActivity activity;

    public DoneClickListener(AdjustLegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.historyIndex == 4) {
            activity.photoView.mergeShapes(activity.shapeLayout);
            activity.shapeLayout.removeAllViews();
        }
        activity.legLineView.fold();
        activity.photoView.resetOperation(true);
        activity.resetPoints();
        activity.disableGestures();
    }
}

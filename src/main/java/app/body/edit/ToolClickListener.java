package app.body.edit;

import android.view.View;

import com.bramerel.adjustbody.AdjustLegActivity;
import com.alexvasilkov.gestures.Settings;

/** Opens a body tool: its panel and overlays, with cancel and done, undo and redo, compare and save. */
public abstract class ToolClickListener implements View.OnClickListener {
    protected final AdjustLegActivity activity;

    public ToolClickListener(AdjustLegActivity activity) {
        this.activity = activity;
    }

    /** Tool index: 1 slim, 2 plump breast, 3 longer legs, 4 tattoo (whose stickers back drops). */
    protected void open(int index, int title, View panel, View... overlays) {
        activity.historyIndex = index;
        activity.selectedKindLayout.setVisibility(View.GONE);
        activity.doneOrCancelView.setVisibility(View.VISIBLE);
        activity.selectedKindText.setText(title);
        activity.backButton.setVisibility(View.VISIBLE);
        activity.saveButton.setVisibility(View.VISIBLE);
        activity.compareView.setVisibility(View.GONE);
        activity.compareButton.setVisibility(View.VISIBLE);
        activity.lastButton.setVisibility(View.VISIBLE);
        activity.nextButton.setVisibility(View.VISIBLE);
        panel.setVisibility(View.VISIBLE);
        for (View overlay : overlays) {
            overlay.setVisibility(View.VISIBLE);
        }
        activity.legLineView.stretch = 1;
        Settings settings = activity.gestureLayout.getController().getSettings();
        settings.setPanEnabled(true);
        settings.setZoomEnabled(true);
        activity.updateLastNextButtons();
    }
}

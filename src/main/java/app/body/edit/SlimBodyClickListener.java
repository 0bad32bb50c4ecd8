package app.body.edit;

import android.view.View;

import com.bramerel.adjustbody.AdjustLegActivity;
import com.lorlalin.background.editor.R;

/** Opens the slim tool: the body band and the waist band, each with its bar. */
public class SlimBodyClickListener extends ToolClickListener {
    public SlimBodyClickListener(AdjustLegActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        open(1, R.string.adjust_body_slim, activity.slimerWaistLayout, activity.slimerWaistView, activity.bodySmallWaistView);
    }
}

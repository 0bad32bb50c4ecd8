package app.body.edit;

import android.view.View;

import com.bramerel.adjustbody.AdjustLegActivity;
import com.lorlalin.background.editor.R;

/** Opens the longer legs tool: the two lines of the band and the length bar. */
public class LongerLegClickListener extends ToolClickListener {
    public LongerLegClickListener(AdjustLegActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        open(3, R.string.adjust_body_legs, activity.longLegLayout, activity.legLineView);
    }
}

package app.body.edit;

import android.view.View;

import com.bramerel.adjustbody.AdjustLegActivity;
import com.lorlalin.background.editor.R;

/** Opens the plump breast tool: two circles, their size and the plump bar. */
public class PlumperClickListener extends ToolClickListener {
    public PlumperClickListener(AdjustLegActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        open(2, R.string.adjust_body_plump, activity.plumpLayout, activity.plumpBreastView);
    }
}

/*
 * Opens tool 4 with the tattoo panel shown and the sticker layer as its overlay. It then clicks
 * the skeleton row so the skeleton kind is marked and listed first.
 */
package app.body.edit;

import android.view.View;

import com.bramerel.adjustbody.AdjustLegActivity;
import com.lorlalin.background.editor.R;

/** Opens the tattoo tool with the bundled skeletons listed. */
public class TattooClickListener extends ToolClickListener {
    public TattooClickListener(AdjustLegActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        open(4, R.string.adjust_body_tattoo, activity.tattooMuscleLayout, activity.shapeLayout);
        activity.skeletonLayout.performClick();
    }
}

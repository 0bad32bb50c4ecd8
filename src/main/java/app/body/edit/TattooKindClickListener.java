/*
 * Each tattoo kind's listener calls show with its kind number. show colours that kind's name with
 * the accent colour and the three others white, then has setupMuscleList fill the list.
 */
package app.body.edit;

import android.view.View;
import android.widget.TextView;

import com.bramerel.adjustbody.AdjustLegActivity;
import com.lorlalin.background.editor.R;

/** Lists the tattoo pictures of one kind, its name marked. */
public abstract class TattooKindClickListener implements View.OnClickListener {
    protected final AdjustLegActivity activity;

    public TattooKindClickListener(AdjustLegActivity activity) {
        this.activity = activity;
    }

    /** Kind: 0 skeleton, 1 constellation, 2 coloured tattoo, 3 body abs. */
    protected void show(int type) {
        // The order of texts must match the kind numbers, since each index is compared with type.
        // A type outside 0 to 3 leaves every name white.
        TextView[] texts = {activity.skeletonText, activity.constellationText, activity.gorgeousText, activity.absText};
        for (int i = 0; i < texts.length; i++) {
            texts[i].setTextColor(activity.getResources().getColor(i == type ? R.color.accent_color : R.color.white_text_color));
        }
        AdjustLegActivity.setupMuscleList(activity, type);
    }
}

/*
 * Shows kind 0 straight away: unlike constellation and coloured tattoos, skeletons have no
 * readiness check or download first.
 */
package app.body.edit;

import android.view.View;

import com.bramerel.adjustbody.AdjustLegActivity;

/** Lists the bundled skeleton tattoos. */
public class SkeletonClickListener extends TattooKindClickListener {
    public SkeletonClickListener(AdjustLegActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        show(0);
    }
}

/*
 * Lists the constellation tattoos when AssetDownloader finds their pack in place; otherwise it
 * starts the pack's download instead of showing an empty list.
 */
package app.body.edit;

import android.view.View;

import com.bramerel.adjustbody.AdjustLegActivity;

/** Lists the constellation tattoos, or downloads their pack first. */
public class ConstellationClickListener extends TattooKindClickListener {
    public ConstellationClickListener(AdjustLegActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        if (AssetDownloader.isConstellationReady(activity)) {
            // 1 is the constellation slot in TattooKindClickListener.show.
            show(1);
        } else {
            AdjustLegActivity.downloadConstellation(activity);
        }
    }
}

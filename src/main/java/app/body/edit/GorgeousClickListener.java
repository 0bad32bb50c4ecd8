/*
 * Lists the coloured tattoos (kind 2) when their pack is in place, else starts its download. It
 * uses the same readiness check as ColoredTattooDownloadCallback.
 */
package app.body.edit;

import android.view.View;

import com.bramerel.adjustbody.AdjustLegActivity;

/** Lists the coloured tattoos, or downloads their pack first. */
public class GorgeousClickListener extends TattooKindClickListener {
    public GorgeousClickListener(AdjustLegActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        if (AssetDownloader.isColoredTattooReady(activity)) {
            show(2);
        } else {
            AdjustLegActivity.downloadColoredTattoo(activity);
        }
    }
}

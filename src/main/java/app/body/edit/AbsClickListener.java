/*
 * On each click it shows the body abs only when their folder is complete, otherwise it asks the
 * leg activity to download the pack.
 */
package app.body.edit;

import android.view.View;

import com.bramerel.adjustbody.AdjustLegActivity;

/** Lists the body abs, or downloads their pack first. */
public class AbsClickListener extends TattooKindClickListener {
    public AbsClickListener(AdjustLegActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        if (AssetDownloader.isBodyAbsReady(activity)) {
            show(3);
        } else {
            // The check needs exactly 18 files, so a partly unpacked folder also lands here and
            // the pack is fetched again.
            AdjustLegActivity.downloadBodyAbs(activity);
        }
    }
}

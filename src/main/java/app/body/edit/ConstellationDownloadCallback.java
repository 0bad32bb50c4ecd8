/*
 * Gives the constellation kind's spinner, download mark and kind row to the shared pack download,
 * which counts the pack whole once AssetDownloader.isConstellationReady agrees.
 */
package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

/** The download of the constellation pack; see PackDownloadCallback. */
public class ConstellationDownloadCallback extends PackDownloadCallback {
    public ConstellationDownloadCallback(AdjustLegActivity activity) {
        super(activity, activity.constellationLoading, activity.constellationDownload, activity.constellationLayout);
    }

    @Override
    protected boolean ready() {
        return AssetDownloader.isConstellationReady(activity);
    }
}

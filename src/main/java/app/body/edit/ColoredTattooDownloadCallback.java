/*
 * Gives the coloured tattoo kind's spinner, download mark and kind row to the shared pack
 * download, which counts the pack whole once AssetDownloader.isColoredTattooReady agrees.
 */
package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

/** The download of the coloured tattoo pack; see PackDownloadCallback. */
public class ColoredTattooDownloadCallback extends PackDownloadCallback {
    public ColoredTattooDownloadCallback(AdjustLegActivity activity) {
        super(activity, activity.gorgeousLoading, activity.gorgeousDownload, activity.gorgeousLayout);
    }

    @Override
    protected boolean ready() {
        return AssetDownloader.isColoredTattooReady(activity);
    }
}

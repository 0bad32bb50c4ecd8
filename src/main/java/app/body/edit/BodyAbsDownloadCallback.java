package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

/** The download of the body abs pack; see PackDownloadCallback. */
public class BodyAbsDownloadCallback extends PackDownloadCallback {
    public BodyAbsDownloadCallback(AdjustLegActivity activity) {
        super(activity, activity.absLoading, activity.absDownload, activity.absLayout);
    }

    @Override
    protected boolean ready() {
        return AssetDownloader.isBodyAbsReady(activity);
    }
}

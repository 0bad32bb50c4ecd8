package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

// TODO(issue 8 server)
public class ConstellationDownloadCallback {
    public ConstellationDownloadCallback(AdjustLegActivity activity) {
    }
}

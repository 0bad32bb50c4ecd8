package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

// TODO(issue 8 server)
public class ColoredTattooDownloadCallback {
    public ColoredTattooDownloadCallback(AdjustLegActivity activity) {
    }
}

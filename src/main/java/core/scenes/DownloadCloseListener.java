package core.scenes;

import android.app.Dialog;
import android.view.View;

import com.dalvivia.ScenesActivity;
import com.lzy.okgo.OkGo;

import core.scenes.model.SceneRequest;

/** The download dialog's close button: stops the scene's download (tagged with its index) and closes the dialog. */
public class DownloadCloseListener implements View.OnClickListener {
    private final SceneRequest request;
    private final Dialog dialog;

    public DownloadCloseListener(ScenesActivity activity, SceneRequest request, Dialog dialog) {
        this.request = request;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        OkGo.getInstance().cancelTag(request.index);
        dialog.dismiss();
    }
}

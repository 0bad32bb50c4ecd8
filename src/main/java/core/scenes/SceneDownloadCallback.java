/*
 * Reports a scene pack download to the dialog as a percentage. On success it unzips the pack into
 * the scene's folder, deletes the zip, closes the dialog and selects the scene by its index. On
 * failure it deletes any partial file, toasts and closes the dialog.
 */
package core.scenes;

import android.app.Dialog;
import android.widget.Toast;

import com.base.common.UI.MarqueeTextView;
import com.base.common.UI.seekbar.NumberProgressBar;
import com.dalvivia.ScenesActivity;
import com.lorlalin.background.editor.R;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;

import app.base.common.AppUtils;
import app.base.common.toast.ToastUtils;
import core.scenes.model.SceneRequest;

/**
 * Downloads a scene's pack into saveDir/fileName, the progress in the dialog, unzips it into the
 * scene's folder and shows the scene; a failed download says so. Either way the dialog closes.
 */
public class SceneDownloadCallback extends FileCallback {
    private final ScenesActivity activity;
    private final SceneRequest request;
    private final Dialog dialog;
    private final NumberProgressBar progressBar;

    public SceneDownloadCallback(ScenesActivity activity, String saveDir, String fileName, SceneRequest request, Dialog dialog,
                                 MarqueeTextView textView, NumberProgressBar progressBar) {
        super(saveDir, fileName);
        this.activity = activity;
        this.request = request;
        this.dialog = dialog;
        this.progressBar = progressBar;
    }

    @Override
    public void downloadProgress(Progress progress) {
        // The fraction runs from 0 to 1, so 0.426 shows as 43.
        progressBar.setProgress(Math.round(progress.fraction * 100));
    }

    @Override
    public void onSuccess(Response<File> response) {
        try {
            // Unzipping goes into request.filePath, the scene's own folder. The zip in saveDir is
            // deleted only after unzipping succeeds.
            AppUtils.unzip(response.body().getPath(), request.filePath);
            response.body().delete();
            dialog.dismiss();
            activity.selectScene(request.index);
        } catch (IOException e) {
            // An unzip failure takes the same path as a failed download, so the zip is removed and
            // the dialog still closes.
            onError(response);
        }
    }

    @Override
    public void onError(Response<File> response) {
        // The body can be null when the download failed before any file was written.
        if (response.body() != null) {
            response.body().delete();
        }
        ToastUtils.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}

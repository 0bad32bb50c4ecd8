package lib.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import com.base.common.UI.MarqueeTextView;
import com.base.common.UI.seekbar.NumberProgressBar;
import com.lorlalin.background.editor.R;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

import app.base.common.AppUtils;
import app.base.common.toast.ToastUtils;

/**
 * Downloads a store spiral into temp/, unzips it into resFolder/name and hands it to the spiral
 * screen as a pick from the store does: the broadcast click_spiral_store_item, then the store
 * closes. A failed download says so and leaves the store as it was. The spiral screen's own
 * download (lib.spiral.DownloadCallback) takes the spiral itself instead.
 */
public class ResDownloadCallback extends FileCallback {
    private final Activity activity;
    private final String resFolder;
    private final String name;
    private final String thumbPath;
    private final Dialog dialog;
    private final NumberProgressBar progressBar;

    public ResDownloadCallback(Activity activity, String tempFolder, String fileName, String resFolder, String name,
                               String thumbPath, Dialog dialog, MarqueeTextView content, int position, NumberProgressBar progressBar) {
        super(tempFolder, fileName + ".zip");
        this.activity = activity;
        this.resFolder = resFolder;
        this.name = name;
        this.thumbPath = thumbPath;
        this.dialog = dialog;
        this.progressBar = progressBar;
    }

    @Override
    public void downloadProgress(Progress progress) {
        progressBar.setProgress(Math.round(progress.fraction * 100));
    }

    @Override
    public void onSuccess(Response<File> response) {
        File dir = new File(resFolder, name);
        try {
            AppUtils.unzip(response.body().getAbsolutePath(), dir.getAbsolutePath());
            response.body().delete();
            File[] files = dir.listFiles();
            // The picture named "back" is the back half; a lone picture is the back half alone.
            int back = files.length > 1 && files[1].getName().contains("back") ? 1 : 0;
            onUnzipped(files[back], files.length > 1 ? files[1 - back] : null);
            dialog.dismiss();
        } catch (Exception e) {
            onError(response);
        }
    }

    /** Hands the spiral's halves (front null when there is none) on, and closes the store. */
    protected void onUnzipped(File back, File front) {
        Intent intent = new Intent("click_spiral_store_item");
        intent.putExtra("spiral_store_thumb_path", thumbPath);
        intent.putExtra("spiral_store_back_path", back.getAbsolutePath());
        intent.putExtra("spiral_store_front_path", front != null ? front.getAbsolutePath() : "");
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onError(Response<File> response) {
        super.onError(response);
        if (response.body() != null) {
            response.body().delete();
        }
        ToastUtils.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}

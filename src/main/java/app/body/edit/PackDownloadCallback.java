package app.body.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.loading.RotateLoading;
import com.bramerel.adjustbody.AdjustLegActivity;
import com.lorlalin.background.editor.R;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;

import app.base.common.AppUtils;
import app.base.common.toast.ToastUtils;
import app.base.common.util.FileUtils2;

/**
 * The download of one kind's tattoo pack: unpacks the zip into the kind's folder and, once the
 * whole pack is there, drops the kind's download mark and lists it. A failed download stops the
 * spinner, removes what came and says so.
 */
public abstract class PackDownloadCallback extends FileCallback {
    protected final AdjustLegActivity activity;
    final RotateLoading loading;
    private final ImageView downloadMark;
    private final View kindLayout;
    String dir;

    public PackDownloadCallback(AdjustLegActivity activity, RotateLoading loading, ImageView downloadMark, View kindLayout) {
        super(activity.getFilesDir().getPath(), "pack.zip");
        this.activity = activity;
        this.loading = loading;
        this.downloadMark = downloadMark;
        this.kindLayout = kindLayout;
    }

    /** Whether the kind's folder holds its whole pack. */
    protected abstract boolean ready();

    @Override
    public void onSuccess(Response<File> response) {
        try {
            AppUtils.unzip(response.body().getPath(), dir);
        } catch (Exception e) {
            // An unreadable zip leaves the pack incomplete, which fails below.
        }
        response.body().delete();
        if (!ready()) {
            onError(response);
            return;
        }
        loading.stop();
        loading.setVisibility(View.GONE);
        downloadMark.setVisibility(View.GONE);
        kindLayout.performClick();
    }

    @Override
    public void onError(Response<File> response) {
        target.delete();
        FileUtils2.deleteDir(dir);
        loading.stop();
        loading.setVisibility(View.GONE);
        ToastUtils.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
    }
}

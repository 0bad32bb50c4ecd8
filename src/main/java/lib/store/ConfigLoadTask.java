package lib.store;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.base.common.loading.RotateLoading;
import com.garromex.SpiralStoreActivity;
import com.lorlalin.background.editor.R;
import com.lzy.okgo.OkGo;

import java.io.File;

import app.base.common.toast.ToastUtils;
import app.core.util.io.FileUtils;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the spiral store's config into its cache file, then reads it. When the server can't be
 * reached the store says so and stops its spinner; a config fetched before is still read.
 */
public class ConfigLoadTask implements Runnable {
    private final SpiralStoreActivity activity;

    public ConfigLoadTask(SpiralStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        fetch(activity, activity.configUrl, activity.configPath, activity.loadingView);
        SpiralStoreActivity.loadConfig(activity);
    }

    /** Writes the text at url into the file at path, or tells the user it can't be had. */
    public static void fetch(Activity activity, String url, String path, RotateLoading loading) {
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful() && FileUtils.writeFile(new File(path), response.body().string())) {
                return;
            }
        } catch (Exception e) {
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
                loading.stop();
                loading.setVisibility(View.GONE);
            }
        });
    }
}

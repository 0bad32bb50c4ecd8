package core.cutout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.base.common.loading.RotateLoading;
import com.lorlalin.background.editor.R;

import java.io.File;
import java.io.FileOutputStream;

import app.base.common.toast.ToastUtils;
import shared.cutout.CutoutResult;

/**
 * Writes the finished cut-out as files/cutout_temp.png, where the screen that started the cut-out
 * reads it on its return (the sticker tool gets a copy, CutoutResult), and closes the cut-out
 * screen. The spinner shows while it writes.
 */
public class SaveTask extends AsyncTask<Bitmap, Void, Boolean> {
    protected final Activity activity;
    protected final File file;
    private final RotateLoading loadingView;

    public SaveTask(Activity activity) {
        this(activity, "cutout_temp.png");
    }

    /** The cut-out written as files/fileName instead. */
    protected SaveTask(Activity activity, String fileName) {
        this.activity = activity;
        file = new File(activity.getFilesDir(), fileName);
        loadingView = activity.findViewById(R.id.loading_image);
    }

    @Override
    protected void onPreExecute() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    @Override
    protected Boolean doInBackground(Bitmap... bitmaps) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception | OutOfMemoryError e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        loadingView.stop();
        loadingView.setVisibility(View.GONE);
        if (!saved) {
            ToastUtils.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        CutoutResult.keepSticker(activity, file);
        activity.finish();
        activity.overridePendingTransition(0, R.anim.activity_out);
    }
}

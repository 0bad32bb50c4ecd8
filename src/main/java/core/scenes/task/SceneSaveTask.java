package core.scenes.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.dalvivia.viewmodel.ScenesViewModel;

import java.io.File;

import app.base.common.AppUtils;
import app.common.base.dialog.LoadingDialog;
import app.common.base.save.SaveSize;
import core.scenes.listener.SaveTaskListener;

/**
 * Saves the scene to the album folder that viewModel.imagePath names (DCIM/Camera or DCIM/cool
 * cutout) as IMG_<saveTime>, in the chosen size and format; imagePath then is the saved file's
 * full path, with that format's extension. The loading dialog shows meanwhile.
 */
public class SceneSaveTask extends AsyncTask<Bitmap, Void, Boolean> {
    private final LoadingDialog loadingDialog;
    private final ScenesViewModel viewModel;
    private final SaveTaskListener listener;

    public SceneSaveTask(LoadingDialog loadingDialog, ScenesViewModel viewModel, SaveTaskListener listener) {
        this.loadingDialog = loadingDialog;
        this.viewModel = viewModel;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        loadingDialog.show();
    }

    @Override
    protected Boolean doInBackground(Bitmap... bitmaps) {
        SaveSize size = viewModel.cutoutInfo.saveSize;
        Bitmap bitmap = bitmaps[0];
        if (size.width != bitmap.getWidth() || size.height != bitmap.getHeight()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, size.width, size.height, true);
        }
        String folder = new File(viewModel.imagePath).getParentFile().getName();
        String name = "IMG_" + viewModel.saveTime + viewModel.cutoutInfo.format;
        viewModel.imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder + File.separator + name).getPath();
        return AppUtils.saveBitmapToGallery(viewModel.appContext, bitmap, name, folder);
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        loadingDialog.dismiss();
        listener.onSaved(saved);
    }

    @Override
    protected void onCancelled() {
        loadingDialog.dismiss();
    }
}

package app.scenes.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dalvivia.viewmodel.ScenesViewModel;

import app.base.common.state.AppState;
import app.scenes.callback.BitmapCallback;

/**
 * Decodes a picture file, turned upright, as the subject of the scene: it becomes the view
 * model's cut-out and goes to the callback. One that can't be read is reported as an error.
 */
public class SceneLoadTask extends AsyncTask<String, Void, Bitmap> {
    private final ScenesViewModel viewModel;
    private final BitmapCallback callback;

    public SceneLoadTask(ScenesViewModel viewModel, BitmapCallback callback) {
        this.viewModel = viewModel;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        return AppState.rotateBitmap(AppState.readRotation(viewModel.appContext, paths[0]), BitmapFactory.decodeFile(paths[0]));
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            viewModel.postActivityMessage(4);
            return;
        }
        viewModel.state.editedBitmap = bitmap;
        callback.onBitmapLoaded(bitmap);
    }
}

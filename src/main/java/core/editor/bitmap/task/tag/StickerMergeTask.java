package core.editor.bitmap.task.tag;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/**
 * Before a save: draws the tag layer into the photo, through the inverse of the matrix that shows
 * the photo on screen (the main image's when none is given), then starts the save.
 */
public class StickerMergeTask extends AsyncTask<Bitmap, Void, Bitmap> {
    public final EditImageActivity activity;
    public Matrix matrix;
    private Bitmap layer;

    public StickerMergeTask(EditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        if (matrix == null) {
            matrix = activity.mainImage.getImageViewMatrix();
        }
        layer = Bitmap.createBitmap(activity.tagStickerPanel.getWidth(), activity.tagStickerPanel.getHeight(), Bitmap.Config.ARGB_8888);
        activity.tagStickerPanel.draw(new Canvas(layer));
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        Bitmap result = params[0].copy(Bitmap.Config.ARGB_8888, true);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        Canvas canvas = new Canvas(result);
        canvas.concat(inverse);
        canvas.drawBitmap(layer, 0, 0, null);
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        activity.mainBitmap = result;
        activity.startSaveTask();
    }
}

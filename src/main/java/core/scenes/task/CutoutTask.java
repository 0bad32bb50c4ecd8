/*
 * Off the main thread, it decodes the picked photo and turns it upright by its stored rotation. It
 * records the path, rotation, upright bitmap and size in the view model's state, then runs the
 * selfie segmenter on it. The segmentation listeners get this task, the size, an empty output
 * array and the photo's pixels. They set cutout and segmented, while the background thread waits
 * for that flag. The result goes to the listener on the main thread.
 */
package core.scenes.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.dalvivia.viewmodel.ScenesViewModel;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import app.base.common.state.AppState;
import app.cutout.SegmentationFailureListener;
import app.cutout.SegmentationSuccessListener;
import app.scenes.model.SceneState;
import core.scenes.listener.CutoutTaskListener;

/**
 * Cuts the subject out of the picked photo with the segmenter. The photo, turned upright, goes to
 * the view model's state; the cut-out, transparent where the background was, to the listener
 * (null when the photo can't be read or segmented).
 */
public class CutoutTask extends AsyncTask<String, Void, Bitmap> {
    private final ScenesViewModel viewModel;
    private final CutoutTaskListener listener;
    /** Set by the segmentation listeners. */
    public Bitmap cutout;
    /**
     * Written by the segmentation listener's thread and read by the waiting loop; volatile makes
     * the write visible to the loop.
     */
    public volatile boolean segmented;

    public CutoutTask(ScenesViewModel viewModel, CutoutTaskListener listener) {
        this.viewModel = viewModel;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        SceneState state = viewModel.state;
        // The path is recorded before decoding, so it is set even when the photo can't be read and
        // null is returned.
        state.imagePath = paths[0];
        Bitmap photo = BitmapFactory.decodeFile(paths[0]);
        if (photo == null) {
            return null;
        }
        state.rotation = AppState.readRotation(viewModel.appContext, paths[0]);
        // The photo is turned upright here, so the segmenter below is given rotation 0.
        state.originalBitmap = AppState.rotateBitmap(state.rotation, photo);
        int width = state.width = state.originalBitmap.getWidth(), height = state.height = state.originalBitmap.getHeight();
        // One ARGB int per pixel, row by row. For 1080 × 1440 that is 1,555,200 ints.
        int[] pixels = new int[width * height];
        state.originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        SelfieSegmenterOptions.Builder builder = new SelfieSegmenterOptions.Builder();
        builder.setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE);
        Segmenter segmenter = Segmentation.getClient(builder.build());
        Task<SegmentationMask> task = segmenter.process(InputImage.fromBitmap(state.originalBitmap, 0));
        // Runnable::run as the executor runs the listeners on whatever thread completes the task,
        // not on the main thread, which this task may not block.
        task.addOnSuccessListener(Runnable::run, new SegmentationSuccessListener(this, height, width, new int[width * height], pixels));
        task.addOnFailureListener(Runnable::run, new SegmentationFailureListener(this));
        // Polls every 20 ms until one of the two listeners sets segmented, so the task waits on
        // the segmenter's result.
        while (!segmented) {
            SystemClock.sleep(20);
        }
        // The segmenter is closed only after a result has come in.
        segmenter.close();
        return cutout;
    }

    @Override
    protected void onPostExecute(Bitmap cutout) {
        listener.onCutout(cutout);
    }
}

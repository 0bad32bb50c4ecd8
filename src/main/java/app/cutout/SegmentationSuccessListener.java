/*
 * Builds a cut-out from a segmentation mask and hands it to whichever screen or task asked for it.
 * onSuccess reads one confidence float per pixel, scales each source pixel's alpha by it into
 * outPixels, and makes an ARGB_8888 bitmap; if any of that throws or runs out of memory, the
 * result stays null. It then stores the result on the matching owner, sets any ready flag from
 * whether a result exists, and sets the done flag last.
 */
package app.cutout;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.braviro.IdPhotoActivity;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TiltShiftFragment;
import com.garromex.SpiralActivity;
import com.jalrevik.CutOutActivity;
import com.jalrevik.CutOutEditActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.segmentation.SegmentationMask;

import java.nio.ByteBuffer;

import app.base.common.state.AppState;
import core.scenes.task.CutoutTask;

/**
 * Turns the segmenter's mask into the cut-out: each source pixel keeps its colour with its alpha
 * scaled by the mask's confidence, so the background comes out transparent. The cut-out goes to
 * the screen that asked for it, whose waiting task ends when its done flag turns true.
 */
public class SegmentationSuccessListener implements OnSuccessListener<SegmentationMask> {
    private final Object owner;
    private final int height, width;
    /**
     * The caller supplies both arrays, each with at least width * height entries laid out row by
     * row; outPixels is overwritten.
     */
    private final int[] outPixels, srcPixels;
    private Bitmap[] out;

    public SegmentationSuccessListener(Object owner, int height, int width, int[] outPixels, int[] srcPixels) {
        this.owner = owner;
        this.height = height;
        this.width = width;
        this.outPixels = outPixels;
        this.srcPixels = srcPixels;
    }

    /** The background tool's form: its task takes the cut-out from out[0]. */
    public SegmentationSuccessListener(Object owner, int height, int width, int[] outPixels, int[] srcPixels, Bitmap[] out) {
        this(owner, height, width, outPixels, srcPixels);
        this.out = out;
    }

    @Override
    public void onSuccess(SegmentationMask mask) {
        Bitmap result = null;
        try {
            ByteBuffer confidence = mask.getBuffer();
            // rewind puts the buffer's position back at zero, so the first getFloat reads the
            // first pixel's confidence.
            confidence.rewind();
            for (int i = 0; i < width * height; i++) {
                // Confidence is clamped to 0..1 before scaling: a source alpha of 255 with
                // confidence 0.6 gives round(153.0) = 153, and a confidence of 0.0 makes the pixel
                // fully transparent.
                int alpha = Math.round(Color.alpha(srcPixels[i]) * Math.max(0f, Math.min(1f, confidence.getFloat())));
                // Keeps the source RGB bits and puts the new alpha in the top byte; & binds
                // tighter than |, so no parentheses are needed.
                outPixels[i] = alpha << 24 | srcPixels[i] & 0xFFFFFF;
            }
            result = Bitmap.createBitmap(outPixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception | OutOfMemoryError e) {
        }
        if (owner instanceof CutOutActivity) {
            CutOutActivity activity = (CutOutActivity) owner;
            activity.recognizedBitmap = result;
            // This is static state, so it reflects the latest cut-out screen's result rather than
            // one instance's.
            AppState.useRecognizedBitmap = result != null;
            activity.recognitionDone = true;
        } else if (owner instanceof CutOutEditActivity) {
            CutOutEditActivity activity = (CutOutEditActivity) owner;
            activity.resultBitmap = result;
            CutOutEditActivity.editReady = result != null;
            activity.recognitionDone = true;
        } else if (owner instanceof SpiralActivity) {
            ((SpiralActivity) owner).resultBitmap = result;
            ((SpiralActivity) owner).segmentDone = true;
        } else if (owner instanceof IdPhotoActivity) {
            ((IdPhotoActivity) owner).resultBitmap = result;
            ((IdPhotoActivity) owner).segmentDone = true;
        } else if (owner instanceof CutoutTask) {
            ((CutoutTask) owner).cutout = result;
            ((CutoutTask) owner).segmented = true;
        } else if (owner instanceof BackgroundFragment) {
            // On failure the background tool gets its base bitmap back instead of null.
            out[0] = result != null ? result : ((BackgroundFragment) owner).baseBitmap;
            ((BackgroundFragment) owner).segmentationDone = true;
        } else if (owner instanceof TiltShiftFragment) {
            ((TiltShiftFragment) owner).blurMaskBitmap = result;
            ((TiltShiftFragment) owner).autoMaskReady = result != null;
            ((TiltShiftFragment) owner).segmentationDone = true;
        }
    }
}

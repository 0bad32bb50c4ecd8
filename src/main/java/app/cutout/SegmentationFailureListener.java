/*
 * Handles a failed segmentation by telling the screen or task that asked that no mask came back.
 * It checks the owner's type in a fixed order and, for the first match, clears that owner's result
 * and sets its done flag, which lets the waiting side stop; an owner of none of these types is
 * left untouched. The background tool instead gets its unchanged base bitmap through the shared
 * out array.
 */
package app.cutout;

import android.graphics.Bitmap;

import com.braviro.IdPhotoActivity;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TiltShiftFragment;
import com.garromex.SpiralActivity;
import com.jalrevik.CutOutActivity;
import com.jalrevik.CutOutEditActivity;
import com.google.android.gms.tasks.OnFailureListener;

import core.scenes.task.CutoutTask;

/** Ends the waiting segmentation task of the screen that asked, with no cut-out. */
public class SegmentationFailureListener implements OnFailureListener {
    private final Object owner;
    private Bitmap[] out;

    public SegmentationFailureListener(Object owner) {
        this.owner = owner;
    }

    /** The background tool's form: its task then takes the whole photo from out[0]. */
    public SegmentationFailureListener(Object owner, Bitmap[] out) {
        // Chains to the one-argument form, so owner is set first; out is null when only that form
        // is used.
        this(owner);
        this.out = out;
    }

    @Override
    public void onFailure(Exception exception) {
        if (owner instanceof CutOutActivity) {
            ((CutOutActivity) owner).recognizedBitmap = null;
            ((CutOutActivity) owner).recognitionDone = true;
        } else if (owner instanceof CutOutEditActivity) {
            ((CutOutEditActivity) owner).resultBitmap = null;
            // editReady is static, so it is reset for the whole class and not just this owner.
            CutOutEditActivity.editReady = false;
            ((CutOutEditActivity) owner).recognitionDone = true;
        } else if (owner instanceof SpiralActivity) {
            ((SpiralActivity) owner).resultBitmap = null;
            ((SpiralActivity) owner).segmentDone = true;
        } else if (owner instanceof IdPhotoActivity) {
            ((IdPhotoActivity) owner).resultBitmap = null;
            ((IdPhotoActivity) owner).segmentDone = true;
        } else if (owner instanceof CutoutTask) {
            ((CutoutTask) owner).segmented = true;
        } else if (owner instanceof BackgroundFragment) {
            // Needs the array from the two-argument form; the base bitmap stands in for the
            // cut-out here.
            out[0] = ((BackgroundFragment) owner).baseBitmap;
            ((BackgroundFragment) owner).segmentationDone = true;
        } else if (owner instanceof TiltShiftFragment) {
            ((TiltShiftFragment) owner).autoMaskReady = false;
            ((TiltShiftFragment) owner).segmentationDone = true;
        }
    }
}

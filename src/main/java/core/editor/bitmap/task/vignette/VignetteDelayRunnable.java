package core.editor.bitmap.task.vignette;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.brinelin.imageeditlibrary.editimage.fragment.VignetteFragment;
import com.lorlalin.background.editor.R;

import app.base.common.toast.ToastUtils;

/**
 * The vignette's apply, run once the editor has hidden the panel's guide: the vignetted picture
 * replaces the photo and the page closes; without one the photo stays and an error shows.
 */
public class VignetteDelayRunnable implements Runnable {
    private final VignetteFragment fragment;

    public VignetteDelayRunnable(VignetteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Bitmap vignetted = fragment.vignetteView.getOriginBitmap();
        fragment.editActivity.replaceBitmap(vignetted != null ? vignetted : fragment.editActivity.mainBitmap);
        fragment.exitVignetteMode();
        if (vignetted == null && fragment.getActivity() != null) {
            ToastUtils.makeText(fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }
}

package core.scenes.listener;

import android.graphics.Bitmap;

import com.dalvivia.viewmodel.ScenesViewModel;

/**
 * The cut-out is the subject: the scene shows it, and the cut-out editor gets the photo and it.
 * With none the scene shows the whole photo, or the error when the photo can't be read.
 */
public class CutoutTaskListener {
    private final ScenesViewModel viewModel;

    public CutoutTaskListener(ScenesViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void onCutout(Bitmap cutout) {
        viewModel.state.editedBitmap = cutout;
        viewModel.loadScene();
        if (cutout != null) {
            ScenesViewModel.shareToCutOutEditor(viewModel);
        }
    }
}

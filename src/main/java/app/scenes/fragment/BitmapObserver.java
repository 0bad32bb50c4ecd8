package app.scenes.fragment;

import android.graphics.Bitmap;

import androidx.lifecycle.Observer;

import com.dalvivia.ui.ScenesFragment;

/** A new subject (the cut-out): the next draw places it in the scene's rectangle. */
public class BitmapObserver implements Observer<Bitmap> {
    private final ScenesFragment fragment;

    public BitmapObserver(ScenesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Bitmap bitmap) {
        fragment.viewModel.needsRefresh = true;
        fragment.scenesView.invalidate();
    }
}

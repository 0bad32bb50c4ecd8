package app.scenes.fragment;

import androidx.lifecycle.Observer;

import com.dalvivia.ui.ScenesFragment;

import app.scenes.model.SceneResult;

/** Shows a newly chosen scene; the next draw places the subject in its rectangle. */
public class SceneResultObserver implements Observer<SceneResult> {
    private final ScenesFragment fragment;

    public SceneResultObserver(ScenesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(SceneResult result) {
        fragment.scenesView.setScenes(result);
        fragment.viewModel.needsRefresh = true;
        fragment.scenesView.requestLayout();
        fragment.scenesView.invalidate();
    }
}

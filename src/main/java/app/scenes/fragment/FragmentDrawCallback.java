package app.scenes.fragment;

import com.dalvivia.ui.ScenesFragment;

import app.scenes.callback.DrawCallback;

/** Lets ScenesView reach its fragment, whose sticker layer it places the subject on. */
public class FragmentDrawCallback implements DrawCallback {
    public final ScenesFragment fragment;

    public FragmentDrawCallback(ScenesFragment fragment) {
        this.fragment = fragment;
    }
}

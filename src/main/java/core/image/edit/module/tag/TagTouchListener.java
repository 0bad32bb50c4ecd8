package core.image.edit.module.tag;

import android.view.MotionEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.fragment.AddTagFragment;

/** Keeps touches on the colour list's panel from reaching what lies under it. */
public class TagTouchListener implements View.OnTouchListener {
    public final AddTagFragment fragment;

    public TagTouchListener(AddTagFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}

package app.editor.image.edit.text;

import android.view.MotionEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.ui.AddTextFragment;

/** Keeps touches on the colour panel from reaching what lies under it. */
public class PanelTouchListener implements View.OnTouchListener {
    public final AddTextFragment fragment;

    public PanelTouchListener(AddTextFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}

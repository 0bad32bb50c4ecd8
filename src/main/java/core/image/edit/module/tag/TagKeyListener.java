/*
 * Handles key events on the tag's text input so that Enter only closes the keyboard.
 */
package core.image.edit.module.tag;

import android.view.KeyEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.fragment.AddTagFragment;

/** Enter ends the typing (a tag holds one line): it closes the keyboard. */
public class TagKeyListener implements View.OnKeyListener {
    public final AddTagFragment fragment;

    public TagKeyListener(AddTagFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Keys other than Enter are not consumed and reach the input as usual.
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            fragment.hideKeyboard();
        }
        // Both the down and up events of Enter are consumed, so no line break is typed. The
        // keyboard closes on the up event only.
        return true;
    }
}

/*
 * Consumes the Enter key of the text tool's input and closes the keyboard when the key is
 * released; other keys pass through untouched.
 */
package app.editor.image.edit.text;

import android.view.KeyEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.ui.AddTextFragment;

/** Enter ends the typing: it closes the keyboard. */
public class EditTextKeyListener implements View.OnKeyListener {
    public final AddTextFragment fragment;

    public EditTextKeyListener(AddTextFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            fragment.hideKeyboard();
        }
        // Both the down and the up event return true, so the field never receives Enter, and
        // hiding only on up does it once per press.
        return true;
    }
}

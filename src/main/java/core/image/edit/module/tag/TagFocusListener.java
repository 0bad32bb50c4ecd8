/*
 * Runs on focus changes of the tag's text input. Gaining focus hides the colour and font lists.
 * Losing it closes the keyboard.
 */
package core.image.edit.module.tag;

import android.view.View;

import com.brinelin.imageeditlibrary.editimage.fragment.AddTagFragment;

/** Typing closes the colour and font lists; leaving the input closes the keyboard. */
public class TagFocusListener implements View.OnFocusChangeListener {
    public final AddTagFragment fragment;

    public TagFocusListener(AddTagFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            fragment.colorListLayout.setVisibility(View.GONE);
            fragment.fontListLayout.setVisibility(View.GONE);
        } else {
            fragment.hideKeyboard();
        }
    }
}

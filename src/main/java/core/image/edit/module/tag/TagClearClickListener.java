/*
 * Clears the tag's text input by setting it to an empty string, leaving the rest of the tag panel
 * as it is.
 */
package core.image.edit.module.tag;

import android.view.View;

import com.brinelin.imageeditlibrary.editimage.fragment.AddTagFragment;

/** Empties the tag's text. */
public class TagClearClickListener implements View.OnClickListener {
    public final AddTagFragment fragment;

    public TagClearClickListener(AddTagFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.textInput.setText("");
    }
}

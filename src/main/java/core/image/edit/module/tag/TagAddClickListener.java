package core.image.edit.module.tag;

import android.view.View;

import com.brinelin.imageeditlibrary.editimage.fragment.AddTagFragment;

/** Back from the tag's text to the list of tags, to add another. */
public class TagAddClickListener implements View.OnClickListener {
    public final AddTagFragment fragment;

    public TagAddClickListener(AddTagFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hideKeyboard();
        fragment.flipper.setDisplayedChild(0);
    }
}

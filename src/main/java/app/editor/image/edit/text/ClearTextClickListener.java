package app.editor.image.edit.text;

import android.view.View;

import com.brinelin.imageeditlibrary.editimage.ui.AddTextFragment;

/** Empties the text tool's input, and with it the selected piece. */
public class ClearTextClickListener implements View.OnClickListener {
    public final AddTextFragment fragment;

    public ClearTextClickListener(AddTextFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.textInput.setText("");
    }
}

/*
 * Builds one radio button per offered size and a jpg or png choice; a format of ".jpg" checks jpg,
 * any other value checks png. On confirm it dismisses itself and hands the chosen size and format
 * to the callback, or calls onError when no size is checked. The remember box is passed on
 * inverted as keepShowing. Cancelling by button or back key reaches callback.onCancel through the
 * cancel listener.
 */
package app.common.base.save;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorlalin.background.editor.R;

import java.util.ArrayList;

/**
 * Asks for the saved picture's size and format, preselecting the given ones. Its save button works
 * whether or not the dialog is shown, so a screen may click it to save with stored choices.
 */
public class SaveDialog extends Dialog {
    public final TextView confirmButton;
    /** The save button under the names other screens read. */
    public final TextView okButton, saveButton, saveView;

    public SaveDialog(Context context, String quality, String format, String outputPath, final ArrayList<SaveSize> sizes, final SaveCallback callback) {
        super(context);
        setContentView(R.layout.dialog_save);
        final RadioGroup sizeGroup = findViewById(R.id.save_sizes);
        for (SaveSize size : sizes) {
            RadioButton button = new RadioButton(context);
            // Each button needs its own id so the RadioGroup keeps one checked and can report it
            // by getCheckedRadioButtonId.
            button.setId(View.generateViewId());
            button.setText(size.name + "  " + size.width + " x " + size.height);
            button.setTextColor(0xFFFFFFFF);
            sizeGroup.addView(button);
            // A size is checked when its name equals quality, and the first button is always
            // checked. If no name matches, the first size stays chosen; a later match unchecks it
            // through the group.
            button.setChecked(size.name.equals(quality) || sizeGroup.getChildCount() == 1);
        }
        ((RadioButton) findViewById(".jpg".equals(format) ? R.id.save_jpg : R.id.save_png)).setChecked(true);
        final CheckBox remember = findViewById(R.id.save_remember);
        confirmButton = findViewById(R.id.save_confirm);
        okButton = saveButton = saveView = confirmButton;
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss, unlike cancel, does not fire the cancel listener, so a save never also
                // reaches onCancel.
                dismiss();
                // The checked id maps back to a place in sizes; it is -1 when nothing is checked,
                // as with an empty size list.
                int index = sizeGroup.indexOfChild(sizeGroup.findViewById(sizeGroup.getCheckedRadioButtonId()));
                if (index < 0) {
                    callback.onError();
                    return;
                }
                RadioGroup formats = findViewById(R.id.save_formats);
                String chosenFormat = formats.getCheckedRadioButtonId() == R.id.save_jpg ? ".jpg" : ".png";
                // Ticking remember gives keepShowing false.
                callback.onSave(new CutoutInfo(chosenFormat, sizes.get(index)), !remember.isChecked());
            }
        });
        findViewById(R.id.save_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel fires the cancel listener set below, so the callback's onCancel runs.
                cancel();
            }
        });
        setOnCancelListener(dialog -> callback.onCancel());
    }

    public void showDialog() {
        show();
    }
}

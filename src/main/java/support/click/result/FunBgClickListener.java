/*
 * Sets the enter_background preference, then opens the editor through
 * EditImageActivity.startEditor rather than the base class's start helper.
 */
package support.click.result;

import android.preference.PreferenceManager;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.image.singleselector.CutResultEditActivity;

/** The function background: the editor, opening on its background tool. */
public class FunBgClickListener extends ResultClickListener {
    public FunBgClickListener(CutResultEditActivity activity) {
        super(activity);
    }

    @Override
    void open(String path) {
        // apply updates the in-memory preferences at once, so the flag is readable before the
        // editor starts.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("enter_background", true).apply();
        EditImageActivity.startEditor(activity, path, "", 2, "single_image_to_edit");
    }
}

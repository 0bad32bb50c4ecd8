package app.cutout.home;

import com.lorlalin.background.CutoutMainActivity;

/** The top bar's edit button (hidden in this build): as the edit button. */
public class EditTopClickListener extends EditClickListener {
    public EditTopClickListener(CutoutMainActivity activity) {
        super(activity);
    }
}

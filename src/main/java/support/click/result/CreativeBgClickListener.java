/*
 * Opens ScenesActivity with the result's path under input_file_path, through the base class's
 * start helper, after its repeat-tap guard.
 */
package support.click.result;

import com.image.singleselector.CutResultEditActivity;
import com.dalvivia.ScenesActivity;

/** The creative background: the scenes screen. */
public class CreativeBgClickListener extends ResultClickListener {
    public CreativeBgClickListener(CutResultEditActivity activity) {
        super(activity);
    }

    @Override
    void open(String path) {
        start(ScenesActivity.class, "input_file_path", path);
    }
}

/*
 * Opens IdPhotoActivity with the result's path under input_file_path, through the base class's
 * start helper.
 */
package support.click.result;

import com.image.singleselector.CutResultEditActivity;
import com.braviro.IdPhotoActivity;

/** The ID photo screen. */
public class IdPhotoClickListener extends ResultClickListener {
    public IdPhotoClickListener(CutResultEditActivity activity) {
        super(activity);
    }

    @Override
    void open(String path) {
        start(IdPhotoActivity.class, "input_file_path", path);
    }
}

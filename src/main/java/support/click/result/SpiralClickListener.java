/*
 * Opens SpiralActivity with the result's path under input_file_path, once AppState.processing lets
 * the tap through.
 */
package support.click.result;

import com.image.singleselector.CutResultEditActivity;
import com.garromex.SpiralActivity;

/** The spiral background: the spiral screen. */
public class SpiralClickListener extends ResultClickListener {
    public SpiralClickListener(CutResultEditActivity activity) {
        super(activity);
    }

    @Override
    void open(String path) {
        start(SpiralActivity.class, "input_file_path", path);
    }
}

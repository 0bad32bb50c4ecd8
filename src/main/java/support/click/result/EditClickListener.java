package support.click.result;

import com.image.singleselector.CutResultEditActivity;
import com.jalrevik.CutOutActivity;

/** The custom cut-out: the cut-out screen on the result. */
public class EditClickListener extends ResultClickListener {
    public EditClickListener(CutResultEditActivity activity) {
        super(activity);
    }

    @Override
    void open(String path) {
        start(CutOutActivity.class, "CUTOUT_EXTRA_SOURCE", path);
    }
}

package lib.spiral;

import android.widget.Toast;

import com.garromex.SpiralActivity;
import com.lorlalin.background.editor.R;

import app.base.common.toast.ToastUtils;
import app.common.base.save.CutoutInfo;
import app.common.base.save.SaveCallback;

/** The spiral screen's save with its stored size and format: saves the picture with them. */
public class SaveCallbackAdapter extends SaveCallback {
    private final SpiralActivity activity;

    public SaveCallbackAdapter(SpiralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSave(CutoutInfo info, boolean keepShowing) {
        activity.saveConfig = info;
        activity.saveImage();
    }

    @Override
    public void show() {
        ToastUtils.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
    }
}

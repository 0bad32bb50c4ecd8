package lib.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lzy.okgo.OkGo;

import java.io.File;

/**
 * The close button of a spiral's download dialog, in the store or the spiral screen: stops the
 * download and drops its zip.
 */
public class CloseClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int position;
    private final Context context;
    private final String name;
    private final Dialog dialog;

    public CloseClickListener(Activity activity, int position, Context context, String name, Dialog dialog) {
        this.activity = activity;
        this.position = position;
        this.context = context;
        this.name = name;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        OkGo.getInstance().cancelTag(position);
        new File(context.getExternalFilesDir(null), "temp" + File.separator + name + ".zip").delete();
        if (!activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}

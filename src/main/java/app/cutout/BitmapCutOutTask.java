package app.cutout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.jalrevik.CutOutActivity;
import com.lorlalin.background.editor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.base.common.AppUtils;
import app.base.common.toast.ToastUtils;
import core.cutout.SaveTask;

/**
 * Finishes the cut-out screen with the cut-out written as files/cut_result.png. With pref
 * cut_to_edit (the edit button) it hands that file to the home screen, broadcast cutout_to_edit
 * with cut_path, which opens the next steps; otherwise (the save button) it also saves the PNG to
 * the album, DCIM/cool cutout.
 */
public class BitmapCutOutTask extends SaveTask {
    private final boolean toEdit;

    public BitmapCutOutTask(CutOutActivity activity) {
        super(activity, "cut_result.png");
        toEdit = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("cut_to_edit", false);
    }

    @Override
    protected Boolean doInBackground(Bitmap... bitmaps) {
        if (!super.doInBackground(bitmaps)) {
            return false;
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png";
        return toEdit || AppUtils.savePngToAlbum(activity, bitmaps[0], name, "cool cutout");
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved && toEdit) {
            activity.sendBroadcast(new Intent("cutout_to_edit").setPackage(activity.getPackageName()).putExtra("cut_path", file.getAbsolutePath()));
        } else if (saved) {
            ToastUtils.makeText(activity, R.string.cutout_saved, Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(saved);
    }
}

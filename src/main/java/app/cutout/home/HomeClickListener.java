package app.cutout.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.common.code.util.PermissionUtils;
import com.image.singleselector.ImageProductionActivity;
import com.lorlalin.background.CutoutMainActivity;
import com.lorlalin.background.editor.R;

/**
 * A home button that opens the photo picker. With the permission to read the pictures, it marks
 * where the picked photo goes and opens the picker: the preferences named (which the home screen
 * clears when it shows again), or for a screen that no preference stands for, the picker's extra
 * "select_image_to". Without the permission, it asks for it.
 */
public class HomeClickListener {
    public final CutoutMainActivity activity;

    public HomeClickListener(CutoutMainActivity activity) {
        this.activity = activity;
    }

    public void pick(String target, String... flags) {
        if (!PermissionUtils.d(Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE")) {
            CutoutMainActivity.requestStoragePermission(activity);
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_enter_from_homepage", true);
        for (String flag : flags) {
            editor.putBoolean(flag, true);
        }
        editor.apply();
        Intent intent = new Intent(activity, ImageProductionActivity.class);
        if (target != null) {
            intent.putExtra("select_image_to", target);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_in, 0);
    }
}

package shared.cutout;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

import app.base.common.util.FileUtils2;

/** The sticker a cut-out made for the editor's sticker tool: its file, which the tool adds on its return. */
public class CutoutResult {
    public static String stickerPath;

    /**
     * When the sticker tool started the cut-out (is_enter_from_sticker), keeps a copy of the saved
     * cut-out as a new sticker file under <ext>/PhotoEditor/MySticker and names it in stickerPath.
     */
    public static void keepSticker(Context context, File saved) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_enter_from_sticker", false)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_enter_from_sticker", false).apply();
            File sticker = new File(context.getExternalFilesDir(null), "PhotoEditor/MySticker/" + System.currentTimeMillis() + ".png");
            sticker.getParentFile().mkdirs();
            if (FileUtils2.copy(saved.getPath(), sticker.getPath())) {
                stickerPath = sticker.getPath();
            }
        }
    }
}

package core.image.edit;

import android.content.Context;

import java.io.File;

import app.base.common.util.DimenUtils;
import app.base.common.util.FileUtils2;

/** The tag tool's dp and file helpers, over the shared ones. */
public class EditUtils {
    public static int dpToPx(Context context, float dp) {
        return DimenUtils.dpToPx(dp);
    }

    public static void deleteFile(File file) {
        FileUtils2.delete(file.getPath());
    }
}

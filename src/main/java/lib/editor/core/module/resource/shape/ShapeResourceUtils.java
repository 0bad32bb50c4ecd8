package lib.editor.core.module.resource.shape;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Where the frame tool's shape frames are served and kept: the pack ShapeFrame.zip unpacks
 * shape_1.png ... shape_8.png into getLocalDir. A pack's checksum is the preference that its
 * download sets to 1 once it is unpacked.
 */
public class ShapeResourceUtils {
    public static final String[] downloadUrls = {"https://cdn.example/frame/ShapeFrame.zip"};
    public static final String[] checksums = {"shape_frame"};
    public static final int SHAPE_COUNT = 8;

    public static String getLocalDir(Context context) {
        return new File(context.getFilesDir(), "shape_frame").getAbsolutePath();
    }

    public static boolean isDownloaded(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(checksums[0], 0) == 1;
    }

    /** The shape picture of frame index (0-based). */
    public static String getShapePath(Context context, int index) {
        return getLocalDir(context) + File.separator + "shape_" + (index + 1) + ".png";
    }
}

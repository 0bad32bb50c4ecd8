package app.common.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import app.base.common.state.AppState;
import app.common.base.save.CutoutInfo;
import app.common.base.save.SaveSize;

import java.util.ArrayList;

/**
 * The sizes the save dialog offers. "Middle" and "Normal" keep the picture's proportions when the
 * screens scale to them; "Original" is the full size.
 */
public class SaveFormatUtils {
    public static ArrayList<SaveSize> getSaveSizes(Resources resources, int width, int height) {
        ArrayList<SaveSize> sizes = new ArrayList<>();
        sizes.add(new SaveSize("Original", width, height));
        sizes.add(new SaveSize("Middle", width * 3 / 4, height * 3 / 4));
        sizes.add(new SaveSize("Normal", width / 2, height / 2));
        return sizes;
    }

    /** The sizes of the picture file at path, upright, or of width by height when it can't be read. */
    public static ArrayList<SaveSize> getSaveSizes(Context context, Resources resources, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        boolean turned = AppState.getOrientation(context, path) % 180 != 0;
        return options.outWidth <= 0 ? getSaveSizes(resources, width, height)
                : turned ? getSaveSizes(resources, options.outHeight, options.outWidth) : getSaveSizes(resources, options.outWidth, options.outHeight);
    }

    public static ArrayList<SaveSize> defaultSizes(Resources resources, int width, int height) {
        return getSaveSizes(resources, width, height);
    }

    public static ArrayList<SaveSize> listSizesByDimens(Resources resources, int width, int height) {
        return getSaveSizes(resources, width, height);
    }

    public static ArrayList<SaveSize> getSizeList(Resources resources, int width, int height) {
        return getSaveSizes(resources, width, height);
    }

    public static ArrayList<SaveSize> originalSizes(Context context, Resources resources, String path, int width, int height) {
        return getSaveSizes(context, resources, path, width, height);
    }

    public static ArrayList<SaveSize> listSizesByFile(Context context, Resources resources, String path, int width, int height) {
        return getSaveSizes(context, resources, path, width, height);
    }

    public static ArrayList<SaveSize> getDefaultSizeList(Context context, Resources resources, String path, int width, int height) {
        return getSaveSizes(context, resources, path, width, height);
    }

    /** The chosen size's name, which a screen stores to save with it next time without asking. */
    public static String getQuality(CutoutInfo info) {
        return info.saveSize.name;
    }

    public static String qualityOf(CutoutInfo info) {
        return getQuality(info);
    }

    public static String qualityName(CutoutInfo info) {
        return getQuality(info);
    }

    public static String rememberOption(CutoutInfo info) {
        return getQuality(info);
    }
}

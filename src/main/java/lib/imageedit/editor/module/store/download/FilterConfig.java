package lib.imageedit.editor.module.store.download;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Where the filter packs are served and kept. Index 0 of the arrays is the art pack, 1 the halo
 * pack; a pack's key is the preference that its download sets to 1 once it is unpacked, as each
 * shop group's own name is for that group.
 */
public class FilterConfig {
    public static final String[] downloadUrls = {"https://cdn.example/filter/ArtFilters.zip", "https://cdn.example/filter/HaloFilters.zip"};
    public static final String[] downloadKeys = {"art_filter", "halo_filter"};
    /** The shop's groups are served here as <group>.zip. */
    public static final String storeUrl = "https://cdn.example/filter/store/";

    public static String artDir(Context context) {
        return new File(context.getFilesDir(), "art_filter").getAbsolutePath();
    }

    public static String haloDir(Context context) {
        return new File(context.getFilesDir(), "halo_filter").getAbsolutePath();
    }

    public static boolean isArtDownloaded(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(downloadKeys[0], 0) == 1;
    }

    public static boolean isHaloDownloaded(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(downloadKeys[1], 0) == 1;
    }
}

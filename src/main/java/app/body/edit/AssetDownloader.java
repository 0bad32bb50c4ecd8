package app.body.edit;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lzy.okgo.request.GetRequest;

import app.base.common.util.FileUtils2;

import java.io.File;

/**
 * The downloadable tattoo packs: constellations (24 pictures), coloured tattoos (20) and body abs
 * (18), each a zip unpacked into its own folder under the app's files. A folder is ready when it
 * holds the whole pack.
 */
public class AssetDownloader {
    public static final String[] downloadUrls = {"https://res.example/body/constellation.zip",
            "https://res.example/body/coloredtattoo.zip", "https://res.example/body/bodyabs.zip"};
    public static final String[] downloadTags = {"constellation", "coloredtattoo", "bodyabs"};

    public static String getConstellationDir(Context context) {
        return new File(context.getFilesDir(), "tattoo/constellation").getPath();
    }

    public static String getColoredTattooDir(Context context) {
        return new File(context.getFilesDir(), "tattoo/coloredtattoo").getPath();
    }

    public static String getBodyAbsDir(Context context) {
        return new File(context.getFilesDir(), "tattoo/bodyabs").getPath();
    }

    public static boolean isConstellationReady(Context context) {
        return FileUtils2.listFiles(getConstellationDir(context)).size() == 24;
    }

    public static boolean isColoredTattooReady(Context context) {
        return FileUtils2.listFiles(getColoredTattooDir(context)).size() == 20;
    }

    public static boolean isBodyAbsReady(Context context) {
        return FileUtils2.listFiles(getBodyAbsDir(context)).size() == 18;
    }

    /** Downloads the pack as zipName beside its folder, with the kind's spinner turning; the callback unpacks it into dir. */
    public static void download(Activity activity, String url, String dir, String zipName, String tag, PackDownloadCallback callback, Activity owner) {
        callback.dir = dir;
        callback.target = new File(new File(dir).getParentFile(), zipName);
        callback.loading.setVisibility(View.VISIBLE);
        callback.loading.start();
        new GetRequest<File>(url).tag(tag).execute(callback);
    }
}

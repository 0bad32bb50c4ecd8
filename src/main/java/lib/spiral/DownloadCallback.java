package lib.spiral;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.base.common.UI.MarqueeTextView;
import com.base.common.UI.seekbar.NumberProgressBar;
import com.garromex.SpiralActivity;

import java.io.File;

import lib.store.ResDownloadCallback;

/**
 * Downloads a spiral of the spiral screen's grid as the store does, and puts it on the photo,
 * selected in the grid; a lone picture is the back half with an empty front.
 */
public class DownloadCallback extends ResDownloadCallback {
    private final SpiralActivity activity;
    private final int position;

    public DownloadCallback(SpiralActivity activity, String tempDir, String fileName, String resDir, int position, String name,
                            Dialog dialog, MarqueeTextView content, NumberProgressBar progressBar) {
        super(activity, tempDir, fileName, resDir, name, null, dialog, content, position, progressBar);
        this.activity = activity;
        this.position = position;
    }

    @Override
    protected void onUnzipped(File back, File front) {
        activity.backBitmap = BitmapFactory.decodeFile(back.getAbsolutePath());
        activity.frontBitmap = front != null ? BitmapFactory.decodeFile(front.getAbsolutePath())
                : Bitmap.createBitmap(activity.backBitmap.getWidth(), activity.backBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        activity.selectedIndex = position;
        activity.resourceAdapter.notifyDataSetChanged();
        new ShowBitmapRunnable(activity).run();
    }
}

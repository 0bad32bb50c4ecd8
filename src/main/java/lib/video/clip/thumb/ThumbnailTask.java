/*
 * Runs on its own thread, with one MediaMetadataRetriever, opened on the clip's content URI,
 * serving every frame. Each thumbnail is posted to the handler as soon as its file is written, so
 * the receiving thread can add it to the strip while later frames are still being read. A frame
 * the retriever can't return is skipped without a message, so fewer than count messages may
 * arrive. A failure stops the loop, and the thumbnails already sent stay sent.
 */
package lib.video.clip.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import com.image.singleselector.videoclip.VideoEditInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.base.common.AppUtils;
import app.base.common.util.DimenUtils;

/**
 * Takes count frames spread evenly over the clip, from startMs on, scales each to cover widthDp by
 * heightDp, saves it as a JPEG in outDir and hands it to the handler as a VideoEditInfo in a
 * message `what`, in time order. Each thumbnail is shown itemWidth pixels wide.
 */
public class ThumbnailTask extends Thread {
    private final Context context;
    private final int widthDp, heightDp, count, itemWidth, what;
    private final Handler handler;
    private final VideoClipInfo clip;
    private final String outDir;
    private final long startMs;

    public ThumbnailTask(Context context, int widthDp, int heightDp, Handler handler, VideoClipInfo clip, String outDir,
                         long startMs, int count, int itemWidth, int what) {
        // Only the application context is kept, so a long run holds no reference to the screen
        // that started it.
        this.context = context.getApplicationContext();
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.handler = handler;
        this.clip = clip;
        this.outDir = outDir;
        this.startMs = startMs;
        this.count = count;
        this.itemWidth = itemWidth;
        this.what = what;
    }

    @Override
    public void run() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, AppUtils.getUriForPath(context, clip.path));
            new File(outDir).mkdirs();
            for (int i = 0; i < count; i++) {
                // Evaluated as (i * clip.duration) / count in long arithmetic, so each step rounds
                // down once. For example, duration 10000, count 4 and both offsets 0 give frames
                // at 0, 2500, 5000 and 7500 ms. When count is 0 the loop never runs, so there is
                // no division.
                long timeMs = clip.startTime + startMs + i * clip.duration / count;
                // OPTION_CLOSEST_SYNC returns the nearest key frame, so the picture may come from
                // a moment near timeMs, while info.time still records timeMs itself.
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    continue;
                }
                // The larger ratio makes the thumbnail cover the whole box and overflow on one
                // side. For example, a 1920×1080 frame and a 60×60 px box give max(0.031, 0.056) =
                // 0.056, which scales the frame to 107×60.
                float scale = Math.max(DimenUtils.dpToPx(widthDp) / (float) frame.getWidth(), DimenUtils.dpToPx(heightDp) / (float) frame.getHeight());
                Bitmap thumb = Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
                // Files are named by index, so a rerun into the same outDir overwrites thumb_0.jpg
                // onward.
                File file = new File(outDir, "thumb_" + i + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                VideoEditInfo info = new VideoEditInfo();
                info.path = file.getPath();
                info.time = timeMs;
                info.width = itemWidth;
                handler.sendMessage(handler.obtainMessage(what, info));
            }
        } catch (Exception ignored) {
            // An unreadable video leaves the strip empty.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

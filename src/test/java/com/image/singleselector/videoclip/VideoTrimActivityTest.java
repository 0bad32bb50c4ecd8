/*
 * Drives VideoTrimActivity with the saved test video, with the VideoTrack shadow standing in for
 * the media extractor, and checks thumbnails, handle drags, the time labels, the written clip, the
 * untrimmed case and failure on an unreadable copy. start saves the video and, when readable is
 * true, also registers metadata for input.mp4 under the external files directory; without that the
 * retriever reports no length. Background work is awaited with waitFor, which alternates short
 * sleeps with main-looper idles. The clip is checked by reading back the 8-byte sample times that
 * the VideoTrack shadow writes into each sample.
 */
package com.image.singleselector.videoclip;

import static com.image.singleselector.VideoFixtures.idle;
import static com.image.singleselector.VideoFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.image.singleselector.VideoFixtures;
import com.lorlalin.background.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import lib.video.clip.TimeFormatter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/** The video trimmer, started as the saved-works viewer starts it, with the test video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoFixtures.VideoTrack.class)
public class VideoTrimActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private VideoTrimActivity activity;

    /** Opens the saved video; the copy the screen reads is the test video when readable is set. */
    private void start(boolean readable) throws Exception {
        // savedVideo also registers the player's media info and installs the media store provider
        // that saving writes through.
        String path = VideoFixtures.savedVideo(context);
        if (readable) {
            // Metadata is registered only for this exact path, so start(false) leaves the copy
            // without a length.
            VideoFixtures.describe(DataSource.toDataSource(new File(context.getExternalFilesDir(null), "input.mp4").getPath()));
        }
        Intent intent = new Intent(context, VideoTrimActivity.class).putExtra("saved_media_file", path);
        activity = Robolectric.buildActivity(VideoTrimActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drags a handle of the range bar from one video time to another, as a finger does. */
    private void drag(int fromMs, int toMs) {
        VideoTrimRangeBar bar = activity.findViewById(R.id.trim_rangebar);
        // Touches go through the bar's vertical middle so they land inside it.
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // timeToPosition turns a video time into an x coordinate; down, move and up share one
        // timestamp and make one drag from fromMs to toMs.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.timeToPosition(fromMs), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.timeToPosition(toMs), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.timeToPosition(toMs), y, 0));
    }

    @Test
    public void trimsBetweenTheHandlesAndSavesTheClip() throws Exception {
        start(true);
        // thumbnailTask is assigned from background work, so the test waits for it to exist, joins
        // it, then idles to deliver what it posted.
        waitFor(() -> activity.thumbnailTask != null);
        activity.thumbnailTask.join();
        idle(0);
        // Eight thumbnails are expected both in the adapter and as the bar's children, so the
        // adapter's items fill the bar.
        assertEquals(8, activity.rangeAdapter.items.size());
        assertEquals(8, ((VideoTrimRangeBar) activity.findViewById(R.id.trim_rangebar)).getChildCount());
        assertEquals("00:04", text(R.id.trim_end_time));
        // Moves the start handle from 0 to 1000 ms and the end handle from 4000 to 3000 ms.
        drag(0, 1000);
        drag(4000, 3000);
        assertEquals("00:01", text(R.id.trim_start_time));
        assertEquals("00:03", text(R.id.trim_end_time));
        // trim_time is the selected length: 3 s − 1 s = 2 s.
        assertEquals("00:02", text(R.id.trim_time));
        activity.findViewById(R.id.btn_trim).performClick();
        // The save runs in the background and the screen finishes once the clip is written.
        waitFor(activity::isFinishing);
        // The progress dialog is held in a static field of TimeFormatter and must be dismissed by
        // the time the screen finishes.
        assertFalse(TimeFormatter.progressDialog.isShowing());
        assertEquals(activity.getString(R.string.trim_video_success), ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("refresh_video_clip_finish", sent.getAction());
        String clip = sent.getStringExtra("video_clip_path");
        assertTrue(clip, clip.matches(".*/DCIM/cool cutout/VID_\\d{8}_\\d{6}\\.mp4"));
        // The clip holds the samples from the start handle to the end handle, and no others.
        List<Long> times = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(clip))) {
            // Each sample is one long holding its time in µs; dividing by 1000 gives milliseconds.
            while (in.available() > 0) {
                times.add(in.readLong() / 1000);
            }
        }
        assertEquals(1000L, (long) times.get(0));
        assertEquals(3000L, (long) times.get(times.size() - 1));
        // Samples fall every 200 ms, so 1000 ms through 3000 ms inclusive is (3000 − 1000) / 200 +
        // 1 = 11 samples.
        assertEquals(11, times.size());
    }

    @Test
    public void theWholeVideoIsNotSavedAgain() throws Exception {
        start(true);
        // trimEndMs reaching the full 4000 ms shows setup has finished with the handles at both
        // ends.
        waitFor(() -> activity.trimEndMs == VideoFixtures.DURATION_MS);
        activity.findViewById(R.id.btn_trim).performClick();
        // Trimming the whole range finishes the screen at once, without writing a clip or sending
        // a broadcast.
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void aVideoWithNoLengthClosesTheScreen() throws Exception {
        // With no metadata for the copy, the length cannot be read; the screen shows
        // "Initialization failed" and closes.
        start(false);
        waitFor(activity::isFinishing);
        assertEquals("Initialization failed", ShadowToast.getTextOfLatestToast());
    }
}

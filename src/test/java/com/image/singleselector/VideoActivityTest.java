/*
 * Drives VideoActivity under Robolectric with the saved test video and checks playing, pausing,
 * seeking, the time labels, the play button's icon, grabbing a frame and the error on an
 * unplayable file. Each test calls start, which builds the activity through its full setup and
 * fills the shared controller and activity fields. Time moves only through idle, which advances
 * the main looper's clock by the given milliseconds, so every expected position follows from the
 * amounts idled. The text, assertIcon and seek helpers read labels and icons and imitate a user's
 * drag.
 */
package com.image.singleselector;

import static com.image.singleselector.VideoFixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorlalin.background.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The video player, started as the saved-works viewer starts it, with the test video. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * Kept beside the activity so a test can drive lifecycle steps such as pause and resume.
     */
    private ActivityController<VideoActivity> controller;
    private VideoActivity activity;

    private void start(String path) {
        // The path goes in the "saved_media_file" extra, the key the activity reads its video
        // from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("saved_media_file", path);
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        activity = controller.get();
        // Runs what setup posted to the main looper without moving the clock, so the player is
        // prepared before a test reads it.
        idle(0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertIcon(int drawable, int id) {
        // Compares the resource id the drawable was created from, so the check names the icon
        // rather than comparing pixels.
        assertEquals(drawable, shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    /** Drags the seek bar as a finger does. */
    private void seek(int ms) {
        SeekBar bar = activity.findViewById(R.id.video_sb);
        // setProgress alone reports the change with fromUser false, so the listener is called
        // again with true to reach the activity's user-seek path.
        bar.setProgress(ms);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, ms, true);
    }

    @Test
    public void playsPausesAndSeeksWithTimeLabels() throws Exception {
        start(VideoFixtures.savedVideo(RuntimeEnvironment.getApplication()));
        SeekBar bar = activity.findViewById(R.id.video_sb);
        // The 4000 ms video is labelled 00:04, and the seek bar counts in milliseconds.
        assertEquals("00:04", text(R.id.video_duration_text));
        assertEquals(4000, bar.getMax());
        // Playback starts on its own: after 1500 ms the label reads 00:01 (whole seconds) and the
        // bar sits within 100 ms of 1500.
        idle(1500);
        assertEquals("00:01", text(R.id.video_position_text));
        assertEquals(1500, bar.getProgress(), 100);
        // A tap while playing pauses, and the button then shows video_pause.
        activity.findViewById(R.id.btn_play).performClick();
        assertIcon(R.drawable.video_pause, R.id.btn_play);
        idle(1000);
        // The bar is still near 1500 after a further 1000 ms, so the pause held.
        assertEquals(1500, bar.getProgress(), 100);
        // Seeking to 3000 ms while paused starts playback again, shown by the video_play icon.
        seek(3000);
        assertIcon(R.drawable.video_play, R.id.btn_play);
        // 3000 + 1500 runs past the 4000 ms end, so the ended flag is set and the icon returns to
        // video_pause.
        idle(1500);
        assertTrue(activity.ended);
        assertIcon(R.drawable.video_pause, R.id.btn_play);
        // After the end, play starts over from the beginning.
        activity.findViewById(R.id.btn_play).performClick();
        idle(700);
        assertFalse(activity.ended);
        // The test expects 300 ± 100 ms after idling 700 ms from the restart.
        assertEquals(300, activity.player.getCurrentPosition(), 100);
        assertIcon(R.drawable.video_play, R.id.btn_play);
    }

    @Test
    public void playPausesAgainAfterTheScreenWasPausedAndResumed() throws Exception {
        start(VideoFixtures.savedVideo(RuntimeEnvironment.getApplication()));
        activity.findViewById(R.id.btn_play).performClick();
        // Playback is paused here before the lifecycle round trip.
        assertIcon(R.drawable.video_pause, R.id.btn_play);
        // As a chooser laid over the player does.
        controller.pause().resume();
        // After pause and resume the icon reads video_play, and the next tap must pause again.
        assertIcon(R.drawable.video_play, R.id.btn_play);
        activity.findViewById(R.id.btn_play).performClick();
        assertIcon(R.drawable.video_pause, R.id.btn_play);
    }

    /** Pauses at 1 s, shoots, and returns the dialog once the frame is written. */
    private Dialog shoot() throws Exception {
        start(VideoFixtures.savedVideo(RuntimeEnvironment.getApplication()));
        seek(1000);
        // The seek resumes playback, so this tap pauses at 1 s before the shot.
        activity.findViewById(R.id.btn_play).performClick();
        activity.findViewById(R.id.btn_shoot).performClick();
        // Gives the capture 300 ms of looper time to write the frame before the dialog is read.
        idle(300);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void shootSavesTheCurrentFrameAsAPicture() throws Exception {
        Dialog dialog = shoot();
        // Saving closes the dialog and sends the broadcast carrying the picture's path.
        dialog.findViewById(R.id.shoot_save).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("refresh_video_shoot_image", sent.get(0).getAction());
        String picture = sent.get(0).getStringExtra("video_shoot_image_path");
        // The name is IMG_ followed by an 8-digit and a 6-digit number, in the saved-works folder.
        assertTrue(picture, picture.matches(".*/DCIM/cool cutout/IMG_\\d{8}_\\d{6}\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(picture);
        // The fixture's frames are 32 pixels wide, so the grabbed frame keeps the video's size.
        assertEquals(32, saved.getWidth());
        int pixel = saved.getPixel(16, 16);
        // JPEG coding shifts colours slightly, so the centre pixel only has to be nearly pure
        // blue.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 230 && Color.red(pixel) + Color.green(pixel) < 30);
    }

    @Test
    public void closingTheShotWithoutAButtonDropsThePicture() throws Exception {
        Dialog dialog = shoot();
        // The picture is written before the dialog shows, and its path is kept on the activity.
        String picture = activity.savedImagePath;
        assertTrue(new File(picture).exists());
        // Cancelling, rather than pressing a button, must delete the file and send no broadcast.
        dialog.cancel();
        idle(0);
        assertFalse(new File(picture).exists());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void aVideoThatCannotBePlayedShowsAnError() {
        // The path names a file that is never created, so no player is kept and the error string
        // is toasted.
        start(new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.mp4").getPath());
        assertNull(activity.player);
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}

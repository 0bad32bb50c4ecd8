/*
 * Robolectric tests that drive AdjustPhotoActivity through its buttons, bars and touch views. They
 * then check the filter values the screen holds or the picture it saves on done. Every helper that
 * acts on the screen ends by idling the main looper, so posted work has run before the next step.
 * done and saved wait for the activity to finish, then decode the file named by the
 * adjust_result_file_path preference.
 */
package com.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.lorlalin.background.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.adjust.CurveFilter;
import app.adjust.HighlightShadowAdjuster;
import app.adjust.SharpnessAdjuster;
import app.adjust.WhiteBalanceAdjuster;

/** The adjust screen, started as the editor's menu starts it, with a 200×100 picture: red left, green right. */
@RunWith(RobolectricTestRunner.class)
public class AdjustPhotoActivityTest {
    /**
     * Two colours far apart in hue, so a colour-only edit can change one half and leave the other.
     * In the half-size result, x 20 lies in the red half and x 80 in the green half.
     */
    private static final int RED = Color.rgb(200, 60, 60), GREEN = Color.rgb(60, 160, 60);
    private AdjustPhotoActivity activity;

    @Before
    public void setUp() {
        // Every AsyncTask runs inline as soon as it is executed, so bakes finish before any check.
        // One test later swaps this for a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void start() {
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(RED);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                source.setPixel(x, y, GREEN);
            }
        }
        // The screen takes its picture from this static field, so the field must be set before
        // buildActivity.
        AdjustPhotoActivity.sourceBitmap = source;
        activity = Robolectric.buildActivity(AdjustPhotoActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by one second, running posted messages and delayed ones
        // that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Moves a plain bar as a finger does. */
    private void drag(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        // setProgress alone reports fromUser false, so the listener is then called with true, as a
        // real drag reports it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        idle();
    }

    /** Touches a view at a share of its width and height, and lets go. */
    private void touch(int id, float x, float y) {
        View view = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Coordinates are fractions of the view's laid-out size. Down and up share one time,
            // so the pair reads as a tap at that point.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * view.getWidth(), y * view.getHeight(), 0));
        }
        idle();
    }

    private Bitmap done() throws InterruptedException {
        activity.findViewById(R.id.doneBtn).performClick();
        return saved();
    }

    /** Waits for the screen to close and reads the picture it saved. */
    private Bitmap saved() throws InterruptedException {
        // Tries up to 100 rounds of one looper second plus 20 ms of real sleep, which lets work on
        // other threads progress.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        String path = PreferenceManager.getDefaultSharedPreferences(activity).getString("adjust_result_file_path", null);
        // Checking the path first makes a save to any other place fail here, not later as a null
        // bitmap.
        assertTrue(path.endsWith("files/adjust.jpg"));
        return BitmapFactory.decodeFile(path);
    }

    private static void assertColor(int expected, int pixel) {
        // Sums the absolute red, green and blue differences and ignores alpha. Under 12 allows
        // filter and JPEG rounding: 232,28,25 against 236,26,26 gives 4+2+1 = 7.
        int distance = Math.abs(Color.red(pixel) - Color.red(expected)) + Math.abs(Color.green(pixel) - Color.green(expected))
                + Math.abs(Color.blue(pixel) - Color.blue(expected));
        assertTrue(String.format("pixel %08x, expected %08x", pixel, expected), distance < 12);
    }

    private List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void colourMatrixToolsAreBakedIntoTheSavedHalfSizePicture() throws InterruptedException {
        // Each row holds a tool button, a seekbar progress and the colour the red half must
        // become. The screen is rebuilt for each row, so no edit carries over.
        Object[][] cases = {
                {R.id.adjust_contrast, 75, Color.rgb(236, 26, 26)},
                {R.id.adjust_saturation, 0, Color.rgb(90, 90, 90)},
                {R.id.adjust_brightness, 80, Color.rgb(230, 90, 90)},
                {R.id.adjust_tone, 0, Color.rgb(200, 80, 60)},
        };
        for (Object[] tool : cases) {
            start();
            click((Integer) tool[0]);
            drag(R.id.adjust_seekbar, (Integer) tool[1]);
            Bitmap result = done();
            // The 200×100 source is saved as 100×50, so pixel (20, 25) maps back into the red left
            // half.
            assertEquals(100, result.getWidth());
            assertEquals(50, result.getHeight());
            assertColor((Integer) tool[2], result.getPixel(20, 25));
            // The newest broadcast must be finish_adjustphoto_view, limited to this app's package.
            Intent sent = broadcasts().get(broadcasts().size() - 1);
            assertEquals("finish_adjustphoto_view", sent.getAction());
            assertEquals(activity.getPackageName(), sent.getPackage());
        }
    }

    @Test
    public void doneSavesAColourMatrixEditStillBeingBaked() throws InterruptedException {
        start();
        click(R.id.adjust_contrast);
        drag(R.id.adjust_seekbar, 75);
        List<Runnable> baking = new ArrayList<>();
        // From here AsyncTasks are queued, not run, so whatever done starts is held for 300 ms and
        // then run. The saved picture must still carry the contrast.
        ShadowPausedAsyncTask.overrideExecutor(baking::add);
        activity.findViewById(R.id.doneBtn).performClick();
        idle();
        Thread.sleep(300);
        baking.forEach(Runnable::run);
        assertColor(Color.rgb(236, 26, 26), saved().getPixel(20, 25));
    }

    @Test
    public void toneBarReopensWhereItWasLeft() {
        start();
        click(R.id.adjust_tone);
        drag(R.id.adjust_seekbar, 100);
        click(R.id.adjust_contrast);
        // Leaving for contrast and returning must bring the tone bar back at 100, not at a reset
        // value.
        click(R.id.adjust_tone);
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.adjust_seekbar)).getProgress());
    }

    @Test
    public void aBakedEditIsNotAppliedAgain() throws InterruptedException {
        start();
        click(R.id.adjust_brightness);
        drag(R.id.adjust_seekbar, 80);
        click(R.id.hue_button);
        click(R.id.adjust_brightness);
        // Once the brightness edit is baked, its bar reopens at 50, yet the saved picture shows
        // the edit exactly once, at 230,90,90.
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.adjust_seekbar)).getProgress());
        assertColor(Color.rgb(230, 90, 90), done().getPixel(20, 25));
    }

    @Test
    public void hueAndChromaBarsSetTheHueFilter() {
        // The preference is set before start because the screen reads it while it is created. Only
        // then does the hue bar show.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("is_need_show_hue_tab", true).apply();
        start();
        assertEquals(View.VISIBLE, activity.hueBar.getVisibility());
        touch(R.id.hue_seekBar, 0.5f, 0.5f);
        touch(R.id.chroma_seekBar, 0f, 0.5f);
        // The middle of the hue bar gives 180 and the left end of the chroma bar gives 0.
        assertEquals(180f, activity.hueFilter.hue, 0.01f);
        assertEquals(0f, activity.hueFilter.chroma, 0.01f);
    }

    @Test
    public void curvesBendOneChannelAndReset() {
        start();
        click(R.id.curve_button);
        click(R.id.curve_bar_red);
        // A touch high up at the middle must lift only the red curve's value at 128 above 200. The
        // RGB and green curves stay at 128.
        touch(R.id.curveimage_view, 0.5f, 0.1f);
        CurveFilter filter = activity.curveView.curveFilter;
        assertTrue(filter.curves[CurveFilter.RED][128] > 200);
        assertEquals(128, filter.curves[CurveFilter.RGB][128]);
        assertEquals(128, filter.curves[CurveFilter.GREEN][128]);
        click(R.id.curve_bar_resetBtn);
        assertEquals(128, filter.curves[CurveFilter.RED][128]);
    }

    @Test
    public void hslDesaturatesOnlyTheChosenColour() throws InterruptedException {
        start();
        click(R.id.hsl_button);
        // Dragging HSL saturation to its left end greys the red half to 130,130,130 and leaves
        // green as it was, so the colour chosen at first covers red only.
        touch(R.id.hsl_control_saturation_seekBar, 0f, 0.5f);
        Bitmap result = done();
        assertColor(Color.rgb(130, 130, 130), result.getPixel(20, 25));
        assertColor(GREEN, result.getPixel(80, 25));
    }

    @Test
    public void sharpnessBarSetsTheSharpenFilter() {
        start();
        click(R.id.sharpness_button);
        drag(R.id.sharpness_seekBar, 5);
        // Sharpness bar progress 5 must become a sharpen filter value of 2.
        assertEquals(2f, ((SharpnessAdjuster) activity.adjustFilter).filter.sharpness, 0.01f);
    }

    @Test
    public void highlightAndShadowBarsSetTheirFilter() {
        start();
        click(R.id.brightness_button);
        drag(R.id.highlight_seekBar, 10);
        drag(R.id.shadow_seekBar, 5);
        HighlightShadowAdjuster adjuster = (HighlightShadowAdjuster) activity.adjustFilter;
        // Highlight progress 10 gives 0 and shadow progress 5 gives 0.5, so the two bars map their
        // steps differently.
        assertEquals(0f, adjuster.filter.highlights, 0.01f);
        assertEquals(0.5f, adjuster.filter.shadows, 0.01f);
    }

    @Test
    public void whiteBalanceBarsStepTemperatureAndTint() {
        start();
        click(R.id.white_balance_button);
        touch(R.id.temperature_seekBar, 1f, 0.5f);
        touch(R.id.tint_seekBar, 0.3f, 0.5f);
        WhiteBalanceAdjuster adjuster = (WhiteBalanceAdjuster) activity.adjustFilter;
        // The right end of the temperature bar is 7000.
        assertEquals(7000f, adjuster.filter.temperature, 0.01f);
        // The tint bar stops on whole steps of 20 below the middle.
        assertTrue(adjuster.filter.tint < 0f);
        assertEquals(0f, adjuster.filter.tint % 20f, 0.01f);
    }

    @Test
    public void cancelLeavesWithoutAResult() {
        for (int id : new int[]{R.id.back_btn, R.id.cancelBtn, 0}) {
            start();
            // When id is 0, the back key is pressed through onKeyDown instead of a click.
            if (id == 0) {
                assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            } else {
                click(id);
            }
            assertTrue(activity.isFinishing());
        }
        // Broadcasts pile up across the three screens, so each way out sends exactly one, and none
        // writes a result path.
        assertEquals(3, broadcasts().size());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("adjust_result_file_path", null));
    }

    @Test
    public void noPictureClosesWithAnError() {
        AdjustPhotoActivity.sourceBitmap = null;
        activity = Robolectric.buildActivity(AdjustPhotoActivity.class).setup().get();
        // With no picture, the screen finishes during setup and shows the error string as a toast.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}

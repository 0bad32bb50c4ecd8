/*
 * Checks the outline activity's render modes. Each test hands it a blue disc through AppState,
 * sets the two preferences it reads and lets its AsyncTasks run inline. Tests pick modes, colours
 * or sizes through the real lists and slider, press save, wait for the screen to finish and decode
 * the PNG it wrote. assertOutline then walks every pixel by its distance from the disc centre,
 * checking the ring colour and that nothing lies past a given reach.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.editimage.utils.SurroundUtil.SurroundMode;
import com.lorlalin.background.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.base.common.state.AppState;

/**
 * The outline screen, started as the background tool starts it: the cut-out, an opaque blue disc
 * of radius 100 on a transparent 400×400 picture, handed over in AppState, on a transparent
 * background. The screen draws the subject at 0.75, so the disc's edge lies 75 px from the centre.
 */
@RunWith(RobolectricTestRunner.class)
public class BgOutlineActivityTest {
    /**
     * Adapter positions in the outline mode list, used with pickMode.
     */
    private static final int DASH = 2, FRAME = 4, COLOR_COPY = 5;
    private BgOutlineActivity activity;

    private void start(boolean transparent, boolean glowPreset) {
        Bitmap disc = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        // The disc is anti-aliased, so its edge pixels are partly transparent blends.
        new Canvas(disc).drawCircle(200, 200, 100, paint);
        AppState.cutoutBitmap = disc;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_set_transparent_bg", transparent).putBoolean("is_need_show_outline_light", glowPreset).apply();
        // AsyncTasks run synchronously on the thread that submits them, so the outline is built
        // during setup or idling rather than on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(BgOutlineActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private RecyclerView.ViewHolder item(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // A RecyclerView only holds views for bound rows, so scrolling and idling first keep the
        // lookup from returning null.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    private void pickMode(int position) {
        item(R.id.bg_outline_recycler_view, position).itemView.findViewById(R.id.bg_outline_layout).performClick();
        idle();
    }

    private void pickColor(int position) {
        ((BgOutlineActivity.ImageHolder) item(R.id.color_list, position)).colorView.performClick();
        idle();
    }

    private File output() {
        return new File(activity.getExternalFilesDir(null), "cutout.png");
    }

    /** Saves as the OK button does and waits for the screen to close. */
    private Bitmap save() throws InterruptedException {
        activity.findViewById(R.id.btn_save).performClick();
        // Saving may finish off the main thread: up to 500 rounds of 10 ms real sleep plus looper
        // idling, about five seconds, give it time before the check.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(activity.isFinishing());
        return BitmapFactory.decodeFile(output().getPath());
    }

    private static boolean near(int pixel, int color) {
        // A pixel matches when it is at least half opaque and its red, green and blue differ from
        // the colour by under 60 in total; e.g. 0xFFF0F0F0 against white differs by 45 and
        // matches.
        return Color.alpha(pixel) >= 0x80 && Math.abs(Color.red(pixel) - Color.red(color))
                + Math.abs(Color.green(pixel) - Color.green(color)) + Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
    }

    /** The disc stays on top, the colour shows between its edge and reach, and nothing lies beyond. */
    private static void assertOutline(Bitmap result, int color, int reach) {
        assertEquals(400, result.getWidth());
        assertEquals(Color.BLUE, result.getPixel(200, 200));
        int found = 0;
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                double r = Math.hypot(x - 200, y - 200);
                int pixel = result.getPixel(x, y);
                // The lower bound of 77 leaves two pixels past the disc's 75 px edge for its
                // anti-aliased rim.
                if (r > 77 && r < reach && near(pixel, color)) {
                    found++;
                }
                // Pixels exactly at the reach distance are checked by neither branch.
                if (r > reach) {
                    assertEquals("pixel at " + x + "," + y, 0, Color.alpha(pixel));
                }
            }
        }
        // More than 100 matches show a ring of the colour rather than a stray pixel.
        assertTrue("outline pixels: " + found, found > 100);
    }

    @Test
    public void paperCutOutlinesTheCutOutInWhite() throws Exception {
        start(true, false);
        // With no preset flag, paper-cut is the mode the screen opens in.
        assertEquals(SurroundMode.PAPER_CUT_OUTLINE_MODE, activity.mode);
        assertOutline(save(), Color.WHITE, 115);
    }

    @Test
    public void dashOutlinesTheCutOutInDashes() throws Exception {
        start(true, false);
        pickMode(DASH);
        Bitmap result = save();
        assertOutline(result, 0xFF7651FF, 150);
        // The ring is dashed: along it, lit and empty stretches alternate.
        int lit = 0;
        for (int angle = 0; angle < 360; angle++) {
            double a = Math.toRadians(angle);
            boolean on = false;
            // For each whole degree, the scan from radius 90 to 149 stops at the first
            // non-transparent pixel. A full ring would light all 360 angles and no ring none, so a
            // count of 90–300 means gaps between dashes.
            for (int r = 90; r < 150 && !on; r++) {
                on = Color.alpha(result.getPixel(200 + (int) (r * Math.cos(a)), 200 + (int) (r * Math.sin(a)))) > 0;
            }
            lit += on ? 1 : 0;
        }
        assertTrue("lit angles: " + lit, lit > 90 && lit < 300);
    }

    @Test
    public void glowOpensInItsPresetColourWhenAsked() throws Exception {
        start(true, true);
        assertEquals(SurroundMode.LIGHT_OUTLINE_MODE, activity.mode);
        // The preset also selects colour index 3.
        assertEquals(3, activity.selectedColor);
        assertOutline(save(), 0xFFFF3D7F, 160);
    }

    @Test
    public void frameFillsAroundTheCutOut() throws Exception {
        start(true, false);
        pickMode(FRAME);
        Bitmap result = save();
        assertOutline(result, 0xFFFFCF0D, 100);
        // At 80 px right of centre, past the disc edge at 75, the pixel has exactly the frame
        // colour, so the area is filled solid.
        assertEquals(0xFFFFCF0D, result.getPixel(280, 200));
    }

    @Test
    public void colourCopyLiesBehindTheCutOutShiftedByTheSlider() throws Exception {
        start(true, false);
        pickMode(COLOR_COPY);
        Bitmap result = save();
        // The result is shrunk to 0.75: the disc, radius 56, sits at 150,150; the white copy is
        // moved (30 - 50) steps of half the screen width / 50, and shrunk with it.
        assertEquals(300, result.getWidth());
        // With a 320 px wide display, 320/2/50 = 3, so shift = −20 × 3 × 3/4 = −45 and the white
        // probe lands at 65,150.
        int shift = (30 - 50) * (activity.getResources().getDisplayMetrics().widthPixels / 2 / 50) * 3 / 4;
        assertEquals(Color.BLUE, result.getPixel(150, 150));
        assertTrue(near(result.getPixel(150 + shift - 40, 150), Color.WHITE));
        // At 210,150, just past the shrunken disc's right edge at 206, nothing is drawn, because
        // the copy moved left.
        assertEquals(0, Color.alpha(result.getPixel(150 + 60, 150)));
    }

    @Test
    public void pickedColourOutlivesAModeChange() throws Exception {
        start(true, false);
        pickColor(2);
        pickMode(DASH);
        // The colour picked at index 2 is still the ring colour after switching to dashes.
        assertOutline(save(), 0xFFF7B935, 150);
    }

    @Test
    public void sliderWidensTheOutline() throws Exception {
        start(true, false);
        SeekBar size = activity.findViewById(R.id.outline_size);
        size.setProgress(80);
        idle();
        assertEquals("80", ((TextView) activity.findViewById(R.id.outline_size_tip)).getText().toString());
        Bitmap result = save();
        // A point 115 px from centre sits at the default outline's reach, and at width 80 it is
        // solidly white.
        assertTrue(near(result.getPixel(200 + 115, 200), Color.WHITE));
    }

    @Test
    public void withoutATransparentBackgroundTheFrameRunsRoundThePicture() throws Exception {
        start(false, false);
        Bitmap result = save();
        // At 15 px in from the left edge at mid-height, far from the disc, the pixel is white, so
        // the frame follows the picture's border; the corner at 2,2 stays clear.
        assertTrue(near(result.getPixel(15, 200), Color.WHITE));
        assertEquals(0, Color.alpha(result.getPixel(2, 2)));
        assertEquals(Color.BLUE, result.getPixel(200, 200));
    }

    @Test
    public void cancelLeavesWithoutAResult() {
        start(true, false);
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        // A second instance tests the hardware back key path.
        start(true, false);
        // A return value of true means the key was consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
        // Neither way out writes the output file.
        assertFalse(output().exists());
    }

    @Test
    public void anEmptyCutOutShowsAnErrorInsteadOfAnOutline() {
        // A fully transparent cut-out has no subject to outline.
        AppState.cutoutBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_set_transparent_bg", true).apply();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(BgOutlineActivity.class).setup().get();
        idle();
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noCutOutClosesWithAnError() {
        AppState.cutoutBitmap = null;
        // The screen must finish during setup itself.
        activity = Robolectric.buildActivity(BgOutlineActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}

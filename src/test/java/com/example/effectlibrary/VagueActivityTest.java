/*
 * Robolectric tests for the effects screen, whose effects sit in six rows inside one horizontal
 * strip with a tab for each row. The 90×60 pattern goes in through the static
 * VagueActivity.sourceBitmap, and effects are picked by row and position. Results come either
 * straight from createResultBitmap or from the PNG whose path the screen stores in
 * "photoeffect_result_file_path". settle follows steps that start work off the main thread or need
 * a drawn frame. pattern, settle, distance, savesOnlyAfterAnAd and leaveEachWay are static and
 * package-visible so that EffectActivityTest can use them.
 */
package com.example.effectlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import app.base.common.util.DimenUtils;

/** The effects screen, started as the editor's menu starts it, with a made 90×60 picture. */
@RunWith(RobolectricTestRunner.class)
public class VagueActivityTest {
    private Bitmap input;
    private VagueActivity activity;

    /** Red grows along x, green along y, blue is a 10 px checker: every effect shows on it. */
    static Bitmap pattern() {
        Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 90; x++) {
                // Shift binds looser than arithmetic, so each channel is computed first and then
                // shifted. At 89, 59 red is 7921 × 255 / 8100 = 249, green is 59 × 255 / 60 = 250
                // and blue is (8 + 5) % 2 × 255 = 255. At 0, 0 every channel is 0.
                bitmap.setPixel(x, y, 0xFF000000 | x * x * 255 / 8100 << 16 | y * 255 / 60 << 8 | (x / 10 + y / 10) % 2 * 255);
            }
        }
        return bitmap;
    }

    /** Runs the main looper while the screen's worker threads finish, drawing frames as it goes. */
    static void settle(Activity activity) {
        // Each of the eight rounds sleeps 50 ms of real time, then advances the looper 200 ms of
        // its own clock. A settle therefore waits about 400 ms real and 1.6 s of looper time.
        for (int i = 0; i < 8; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            View root = activity.getWindow().getDecorView();
            // The decor view is drawn only once it has a size, since Bitmap.createBitmap throws on
            // a zero width.
            if (root.getWidth() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    private void settle() {
        settle(activity);
    }

    static int distance(int a, int b) {
        // The absolute differences of red, green and blue are summed and alpha is ignored, so the
        // result runs from 0 to 765.
        return Math.abs((a >> 16 & 255) - (b >> 16 & 255)) + Math.abs((a >> 8 & 255) - (b >> 8 & 255)) + Math.abs((a & 255) - (b & 255));
    }

    @Before
    public void start() {
        input = pattern();
        VagueActivity.sourceBitmap = input;
        activity = Robolectric.buildActivity(VagueActivity.class).setup().get();
        settle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private void pick(RecyclerView row, int position) {
        row.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs only work already queued on the main looper, with none of settle's sleeps or
        // drawing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves a slider as a finger does: one undo step when it lets go. */
    private void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private String resultPath() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("photoeffect_result_file_path", null);
    }

    private List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void vignetteDarkensTheCornersOfTheSavedPicture() {
        // Position 1 of the basics row is Vignette, type 12, whose first slider reads "Strength".
        pick(activity.basicRecycler, 1);
        assertEquals(12, activity.vagueView.effectType);
        assertEquals("Strength", activity.firstText.getText().toString());
        click(R.id.ic_confirm);
        assertTrue(activity.isFinishing());
        assertTrue(resultPath().endsWith("files/photoeffect.png"));
        Bitmap result = BitmapFactory.decodeFile(resultPath());
        assertEquals(90, result.getWidth());
        assertEquals(60, result.getHeight());
        assertTrue(distance(input.getPixel(45, 30), result.getPixel(45, 30)) < 12);
        // The top-left corner is left out because the pattern is already black there. The other
        // three start 249, 505 and 754 away from black.
        for (int[] corner : new int[][]{{89, 0}, {0, 59}, {89, 59}}) {
            assertTrue(distance(input.getPixel(corner[0], corner[1]), 0xFF000000) > 240);
            assertTrue(distance(result.getPixel(corner[0], corner[1]), 0xFF000000) < 40);
        }
        assertEquals("finish_photoeffect_view", broadcasts().get(0).getAction());
        assertEquals(activity.getPackageName(), broadcasts().get(0).getPackage());
    }

    @Test
    public void aQuickSecondTapOnAnEffectIsHarmless() {
        View item = activity.basicRecycler.findViewHolderForAdapterPosition(1).itemView;
        item.performClick();
        // Both taps come before the looper runs.
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, activity.vagueView.effectType);
    }

    @Test
    public void everyEffectChangesThePicture() {
        for (RecyclerView row : new RecyclerView[]{activity.basicRecycler, activity.haloRecycler, activity.atmosphereRecycler,
                activity.chromatismRecycler, activity.dvRecycler, activity.materialRecycler}) {
            // Every position of every row is tried, 0 included. createResultBitmap is called
            // directly, so nothing is saved.
            for (int i = 0; i < row.getAdapter().getItemCount(); i++) {
                pick(row, i);
                Bitmap result = activity.vagueView.createResultBitmap();
                int changed = 0;
                // Sampling every third pixel gives 20 rows × 30 columns = 600 samples. More than
                // 15 of them must move by over 30.
                for (int y = 0; y < 60; y += 3) {
                    for (int x = 0; x < 90; x += 3) {
                        changed += distance(input.getPixel(x, y), result.getPixel(x, y)) > 30 ? 1 : 0;
                    }
                }
                assertTrue("effect " + activity.vagueView.effectType + " changes " + changed + " of 600 samples", changed > 15);
            }
        }
    }

    @Test
    public void tabsScrollTheStripToTheirRows() {
        click(R.id.Halo);
        // Each tab scrolls the strip to its row's start: 189 dp for halo, 2267 dp for material and
        // 0 for basics. settle between tabs runs whatever the previous click posted.
        assertEquals(DimenUtils.dpToPx(189), activity.effectScrollView.getScrollX());
        settle();
        click(R.id.material);
        assertEquals(DimenUtils.dpToPx(2267), activity.effectScrollView.getScrollX());
        settle();
        click(R.id.Basics);
        assertEquals(0, activity.effectScrollView.getScrollX());
        settle();
        // Scrolled by hand, the strip marks the tab of the row in view.
        activity.effectScrollView.scrollTo(DimenUtils.dpToPx(1600), 0);
        assertEquals(DimenUtils.dpToPx(1600), activity.scrollOffset);
        assertEquals(0xFF9A6A0C, middle(activity.chromatismTab));
        assertEquals(0xFF3A3A3A, middle(activity.basicsTab));
    }

    private static int middle(View tab) {
        // The cast needs the tab's background to be a BitmapDrawable. The centre pixel then tells
        // which background it shows.
        Bitmap background = ((BitmapDrawable) tab.getBackground()).getBitmap();
        return background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
    }

    @Test
    public void noneTakesTheEffectOff() {
        pick(activity.haloRecycler, 0);
        assertTrue(activity.haloAdapter.hasSelection);
        click(R.id.effectNull);
        // effectNull sets type 1, clears the halo row's selection and hides the slider panel.
        assertEquals(1, activity.vagueView.effectType);
        assertFalse(activity.haloAdapter.hasSelection);
        assertEquals(View.GONE, activity.allSeekbarLayout.getVisibility());
        click(R.id.ic_confirm);
        Bitmap result = BitmapFactory.decodeFile(resultPath());
        for (int y = 0; y < 60; y += 7) {
            for (int x = 0; x < 90; x += 7) {
                // Compared exactly, with no tolerance, every seventh pixel in each direction.
                assertEquals(input.getPixel(x, y), result.getPixel(x, y));
            }
        }
    }

    @Test
    public void undoAndRedoStepThroughTheDrags() {
        pick(activity.basicRecycler, 1);
        // Picking an effect alone records no undo step.
        assertFalse(activity.vagueView.canUndo());
        drag(activity.firstSeekbar, 20);
        // Progress 20 gives a vignette value of 16; the opening progress of 70 gives 6.
        assertEquals(16, activity.vagueView.vignetteValue);
        click(R.id.IvUndo);
        assertEquals(70, activity.firstSeekbar.getProgress());
        assertEquals(6, activity.vagueView.vignetteValue);
        assertTrue(activity.vagueView.canRedo());
        click(R.id.IvRedo);
        assertEquals(20, activity.firstSeekbar.getProgress());
        assertEquals(16, activity.vagueView.vignetteValue);
        assertFalse(activity.vagueView.canRedo());
        // The panel opens from the arrow, or from a second tap on the effect.
        click(R.id.IvOpen);
        assertEquals(View.VISIBLE, activity.allSeekbarLayout.getVisibility());
        pick(activity.basicRecycler, 1);
        assertEquals(View.GONE, activity.allSeekbarLayout.getVisibility());
        // After one drag, an undo and a redo, undoStates holds two entries.
        assertEquals(2, activity.vagueView.undoStates.size());
    }

    @Test
    public void aHomeCardOpensItsEffect() {
        // These flags ask the next start to open the halo tab with an effect applied. commit
        // writes them before start() builds a new activity that reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_need_show_halo_tab", true).putInt("is_need_apply_effect_index", 3).commit();
        start();
        settle();
        // Index 3 opens halo position 2, type 23. The strip scrolls to the halo row at 189 dp plus
        // two items of 63 dp, which is 315 dp.
        assertEquals(23, activity.vagueView.effectType);
        assertEquals(2, activity.haloAdapter.selectedPosition);
        assertEquals(DimenUtils.dpToPx(189 + 2 * 63), activity.effectScrollView.getScrollX());
    }

    @Test
    public void effectsPastTheNinthWaitForAnAd() {
        pick(activity.haloRecycler, 6);
        // Halo position 6 is type 27, past the ninth effect.
        assertEquals(27, activity.vagueView.effectType);
        savesOnlyAfterAnAd(activity);
        Bitmap result = BitmapFactory.decodeFile(resultPath());
        // HL-7 lights a spot at 60 % across and down.
        assertTrue(distance(input.getPixel(54, 36), result.getPixel(54, 36)) > 30);
        assertTrue(distance(input.getPixel(10, 10), result.getPixel(10, 10)) < 12);
    }

    /** Confirm saves nothing until an ad has been watched, and then uses that ad up. */
    static void savesOnlyAfterAnAd(Activity activity) {
        activity.findViewById(R.id.ic_confirm).performClick();
        settle(activity);
        // The first confirm neither finishes nor stores a path.
        assertFalse(activity.isFinishing());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("photoeffect_result_file_path", null));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("watch_ad_success", true).commit();
        activity.findViewById(R.id.ic_confirm).performClick();
        settle(activity);
        assertTrue(activity.isFinishing());
        // The read-back defaults to true, so false can only come from the screen writing false
        // after the save.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("watch_ad_success", true));
    }

    /** Leaves by the back button, the close button and the back key, each time from a new start. */
    static void leaveEachWay(Supplier<Activity> start) {
        for (int id : new int[]{R.id.back_btn, R.id.ic_close, 0}) {
            Activity activity = start.get();
            // 0 selects the back key. Unlike the buttons, it is checked without a settle.
            if (id == 0) {
                assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            } else {
                activity.findViewById(id).performClick();
                settle(activity);
            }
            assertTrue(activity.isFinishing());
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Broadcasts are counted across all starts: one per way out. The third, from the back key,
        // is the finish signal.
        assertEquals(3, sent.size());
        assertEquals("finish_photoeffect_view", sent.get(2).getAction());
        // Read from the application's preferences, which every started activity shares.
        assertNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("photoeffect_result_file_path", null));
    }

    @Test
    public void cancelLeavesWithoutAResult() {
        leaveEachWay(() -> {
            start();
            // Each pass picks position 0 of the basics row before leaving.
            pick(activity.basicRecycler, 0);
            return activity;
        });
    }
}

/*
 * Robolectric tests for the effect screen, whose effect list order comes from local_effect_cfg.txt
 * in the external files directory. Each start either writes a chosen order to that file or leaves
 * it absent. It then passes VagueActivityTest's 90×60 pattern through the static
 * EffectActivity.sourceBitmap, builds the activity and settles it. Tests pick list positions, so
 * the written order fixes which effect each position holds. Results are read back through the
 * "photoeffect_result_file_path" preference. Pixel distances, the ad rule check and the ways of
 * leaving reuse VagueActivityTest's static helpers.
 */
package com.example.effectlibrary;

import static com.example.effectlibrary.VagueActivityTest.distance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.lorlalin.background.editor.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The effect screen, its input handed over as the editor hands it, with a made 90×60 picture. */
@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {
    /** The order a first start wrote before: the built-in order, which the ad rule counts on. */
    private static final List<String> ORDER = Arrays.asList("Magnifier", "Vignette", "Phantom", "HL-1", "HL-2", "HL-3",
            "HL-4", "HL-5", "HL-6", "HL-7", "HL-8");
    private Bitmap input;
    private EffectActivity activity;

    private File config() {
        // The file is written before the activity is built, so the screen finds it when it starts.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "local_effect_cfg.txt");
    }

    /** Starts the screen as its caller does, after a start that wrote this order (none if null). */
    private EffectActivity start(List<String> order) {
        try {
            if (order != null) {
                JSONArray names = new JSONArray();
                for (int i = 0; i < order.size(); i++) {
                    // Each entry is a one-key object numbered from 1, so ORDER becomes
                    // {"effect_name":[{"1":"Magnifier"},{"2":"Vignette"},…]}, the same shape the
                    // first-start test reads back.
                    names.put(new JSONObject().put(String.valueOf(i + 1), order.get(i)));
                }
                Files.write(config().toPath(), new JSONObject().put("effect_name", names).toString().getBytes());
            }
        } catch (Exception e) {
            // Checked JSON and file errors are rethrown unchecked, so this can serve as the
            // Supplier passed to leaveEachWay.
            throw new RuntimeException(e);
        }
        input = VagueActivityTest.pattern();
        // sourceBitmap is static and has to be set before buildActivity.
        EffectActivity.sourceBitmap = input;
        activity = Robolectric.buildActivity(EffectActivity.class).setup().get();
        VagueActivityTest.settle(activity);
        return activity;
    }

    @Before
    public void start() {
        start(ORDER);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        VagueActivityTest.settle(activity);
    }

    private void pick(int position) {
        activity.effectList.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs only what is already queued on the main looper, unlike click, which also sleeps and
        // draws frames through settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String resultPath() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("photoeffect_result_file_path", null);
    }

    private List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void aFirstStartShufflesEveryEffectIntoTheConfig() throws Exception {
        // Deleting the config makes this a first start, and start(null) writes no order of its
        // own.
        config().delete();
        start(null);
        JSONArray saved = new JSONObject(new String(Files.readAllBytes(config().toPath()))).getJSONArray("effect_name");
        // The screen writes 44 effects and lists 45 with "None" first. Saved entry i, keyed i + 1,
        // must name list item i + 1.
        assertEquals(44, saved.length());
        assertEquals(45, activity.effectItems.size());
        assertEquals("None", activity.effectItems.get(0).name);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < saved.length(); i++) {
            shown.add(activity.effectItems.get(i + 1).name);
            assertEquals(saved.getJSONObject(i).getString(String.valueOf(i + 1)), shown.get(i));
        }
        assertTrue(shown.containsAll(Arrays.asList("Magnifier", "HL-14", "BF-2", "CA-3", "DV-6", "MA-8")));
        assertEquals(45, activity.effectTypes.size());
    }

    @Test
    public void vignetteDarkensTheCornersOfTheSavedPicture() {
        // The list holds "None" plus the 11 ORDER names, so position 1 is Magnifier and position 2
        // is Vignette.
        assertEquals(ORDER.size() + 1, activity.effectList.getAdapter().getItemCount());
        pick(2);
        assertEquals(12, activity.effectView.effectType);
        // Vignette opens with its first slider at 70.
        assertEquals(70, activity.firstSeekBar.getProgress());
        click(R.id.ic_confirm);
        assertTrue(activity.isFinishing());
        Bitmap result = BitmapFactory.decodeFile(resultPath());
        assertEquals(90, result.getWidth());
        assertTrue(distance(input.getPixel(45, 30), result.getPixel(45, 30)) < 12);
        // Corner 89, 59 of the pattern is 754 from black. After the vignette it must be within 40
        // of black, while the centre moves by less than 12.
        assertTrue(distance(result.getPixel(89, 59), 0xFF000000) < 40);
        assertEquals("finish_photoeffect_view", broadcasts().get(0).getAction());
    }

    @Test
    public void aQuickSecondTapOnAnEffectIsHarmless() {
        View item = activity.effectList.findViewHolderForAdapterPosition(2).itemView;
        // Both clicks land before the looper runs, yet the effect must still settle on Vignette's
        // type 12.
        item.performClick();
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, activity.effectView.effectType);
    }

    @Test
    public void undoAndRedoStepThroughTheDrags() {
        pick(1);
        SeekBar size = activity.firstSeekBar;
        size.setProgress(80);
        // Only the stop callback is called, and it records the single undo step that the next
        // asserts walk through.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(80, activity.effectView.magnifierSize);
        click(R.id.IvUndo);
        // Undo returns to Magnifier's opening size of 50 and leaves nothing more to undo.
        assertEquals(50, activity.effectView.magnifierSize);
        assertFalse(activity.effectView.canUndo());
        click(R.id.IvRedo);
        // Redo also moves the slider back to 80, not just the view's value.
        assertEquals(80, size.getProgress());
        assertEquals(80, activity.effectView.magnifierSize);
        click(R.id.IvOpen);
        assertEquals(android.view.View.VISIBLE, activity.seekBarPanel.getVisibility());
    }

    @Test
    public void aStoreEffectComesBackAsTheSecondItem() {
        click(R.id.effect_more);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The store is built from the intent the effect screen started, so it gets whatever extras
        // that intent carries.
        EffectStoreActivity store = Robolectric.buildActivity(EffectStoreActivity.class, open).setup().get();
        ViewGroup list = store.findViewById(R.id.store_list);
        assertEquals(4, list.getChildCount());
        list.getChildAt(0).performClick();
        // The store's pick reaches the effect screen through work on the shared main looper, so
        // settling here runs it.
        VagueActivityTest.settle(activity);
        assertTrue(store.isFinishing());
        assertTrue(EffectActivity.storePath.endsWith("effect_store/film.png"));
        // The store effect is inserted at position 1, pushing Magnifier to 2, and it becomes the
        // selected item with type 80.
        assertEquals("Store", activity.effectItems.get(1).name);
        assertEquals("Magnifier", activity.effectItems.get(2).name);
        assertEquals(80, activity.effectView.effectType);
        assertTrue(activity.adapter.selectedStates.get(1));
        // A store effect waits for an ad or a purchase before it saves.
        click(R.id.ic_confirm);
        // Without the paid flag, confirm leaves the screen open.
        assertFalse(activity.isFinishing());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_remove_ad", true).commit();
        click(R.id.ic_confirm);
        Bitmap result = BitmapFactory.decodeFile(resultPath());
        // The film art, light blue, brightens the picture's blue where it was dark.
        int before = input.getPixel(5, 5), after = result.getPixel(5, 5);
        // Pixel 5, 5 is in a dark square of the pattern's checker, so its blue starts at 0. The
        // film art must lift it above 200.
        assertEquals(0, before & 255);
        assertTrue((after & 255) > 200);
    }

    @Test
    public void spotLightStoreEffectsTakeFiveSliders() {
        // The same pick the store sends, limited to this package, is sent twice. The list gains
        // only one item: 11 names, plus None, plus one.
        Intent pick = new Intent("click_effect_store_item").setPackage(activity.getPackageName());
        File art = new File(activity.getFilesDir(), "rainbow.png");
        pick.putExtra("effect_store_thumb_path", art.getPath()).putExtra("effect_store_path", art.getPath());
        activity.sendBroadcast(pick);
        VagueActivityTest.settle(activity);
        activity.sendBroadcast(pick);
        VagueActivityTest.settle(activity);
        // Type 90 is the spot-light kind, which labels its fifth slider "Filter".
        assertEquals(90, activity.effectView.effectType);
        assertEquals("Filter", activity.fifthLabel.getText().toString());
        assertEquals(ORDER.size() + 2, activity.effectItems.size());
    }

    @Test
    public void effectsPastTheNinthWaitForAnAd() {
        // Position 9 (HL-6) saves with no ad.
        pick(9);
        click(R.id.ic_confirm);
        assertTrue(new File(resultPath()).exists());
        // Clearing preferences removes the first result path, so savesOnlyAfterAnAd can check that
        // nothing is stored before the ad. start() rewrites ORDER, so position 10 is HL-7 again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        start();
        pick(10);
        VagueActivityTest.savesOnlyAfterAnAd(activity);
        assertTrue(new File(resultPath()).exists());
    }

    @Test
    public void cancelLeavesWithoutAResult() {
        // Every way out starts from a fresh screen built on the ORDER config.
        VagueActivityTest.leaveEachWay(() -> start(ORDER));
    }
}

/*
 * Drives the crop and rotate screen under Robolectric with a 600×400 picture made of four coloured
 * quarters. Tests press the rotate, mirror, skew and ratio buttons, move the bar or fill the size
 * dialog, then commit. The committed file, found through a preferences key, is decoded so its size
 * and the colours at fractional points can be checked. Leaving without a result is checked through
 * the finish broadcasts and the absent preferences key.
 */
package com.bramerel.cropandrotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorlalin.background.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The crop and rotate screen, started as the editor's menu starts it, with a 600×400 picture. */
@RunWith(RobolectricTestRunner.class)
public class CropAndRotateActivityTest {
    private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;
    private CropAndRotateActivity activity;

    /** Four quarters: red top left, green top right, blue bottom left, yellow bottom right. */
    @Before
    public void start() {
        Bitmap source = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        Paint paint = new Paint();
        int[] colors = {RED, GREEN, BLUE, YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // Index i picks column i % 2 and row i / 2, so the colours fill top left, top right,
            // bottom left and bottom right in turn.
            canvas.drawRect(i % 2 * 300, i / 2 * 200, i % 2 * 300 + 300, i / 2 * 200 + 200, paint);
        }
        // Background tasks run inline, so the committed file exists as soon as the commit click
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CropAndRotateActivity.sourceBitmap = source;
        // No intent is passed; the screen takes its picture from the static field set just before.
        activity = Robolectric.buildActivity(CropAndRotateActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Moves the rotate / skew bar as a finger does. */
    private void drag(int progress) {
        SeekBar bar = activity.findViewById(R.id.rotate_seekbar);
        bar.setProgress(progress);
        // Setting progress in code reports a change not made by the user. The listener is
        // therefore called again with fromUser true, as a touch reports it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        idle();
    }

    private Bitmap commit() {
        click(R.id.btn_commit);
        // The result path is read from preferences, where commit records the file it wrote.
        String path = PreferenceManager.getDefaultSharedPreferences(activity).getString("croprotate_result_file_path", null);
        assertTrue(path.endsWith("files/croprotate.jpg"));
        return BitmapFactory.decodeFile(path);
    }

    private static void assertColor(int expected, Bitmap bitmap, float x, float y) {
        // Fractions map onto the last pixel index, so 0 and 1 hit the first and last pixels at any
        // output size.
        int pixel = bitmap.getPixel(Math.round(x * (bitmap.getWidth() - 1)), Math.round(y * (bitmap.getHeight() - 1)));
        int distance = Math.abs(Color.red(pixel) - Color.red(expected)) + Math.abs(Color.green(pixel) - Color.green(expected))
                + Math.abs(Color.blue(pixel) - Color.blue(expected));
        // The allowance of 90 in summed channel difference is wider than in the body tests, so
        // resampled rotations still match.
        assertTrue(String.format("pixel %08x at %.2f,%.2f, expected %08x", pixel, x, y, expected), distance < 90);
    }

    private List<Intent> finishBroadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntentsForUser(android.os.Process.myUserHandle());
    }

    @Test
    public void commitWritesTheWholePictureAndHandsItBack() {
        Bitmap result = commit();
        assertEquals(600, result.getWidth());
        assertEquals(400, result.getHeight());
        assertColor(RED, result, 0.25f, 0.25f);
        assertColor(YELLOW, result, 0.75f, 0.75f);
        assertTrue(activity.isFinishing());
        // The first broadcast after commit must carry the finish action and be limited to this
        // app's package.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("finish_croprotate_view", sent.getAction());
        assertEquals(activity.getPackageName(), sent.getPackage());
    }

    @Test
    public void straightenTurnsThePictureInTheCrop() {
        drag(90);
        // Bar progress 90 reads as 45°.
        assertEquals("45°", ((TextView) activity.findViewById(R.id.rotate_text)).getText().toString());
        Bitmap turned = commit();
        // Turned 45° clockwise and enlarged, the top middle shows the top left quarter.
        assertColor(RED, turned, 0.5f, 0.1f);
    }

    @Test
    public void rotateTurnsAQuarterCounterClockwise() {
        click(R.id.rotate_ccw);
        Bitmap result = commit();
        // The upright picture stands in the middle: its top half is the old right half.
        assertColor(GREEN, result, 0.42f, 0.25f);
        assertColor(YELLOW, result, 0.58f, 0.25f);
    }

    @Test
    public void mirrorFlipsLeftAndRight() {
        click(R.id.horizontal_mirror);
        Bitmap result = commit();
        assertColor(GREEN, result, 0.25f, 0.25f);
        assertColor(BLUE, result, 0.75f, 0.75f);
    }

    @Test
    public void skewNarrowsOneEdge() {
        click(R.id.skew_x);
        drag(600);
        Bitmap skewedX = commit();
        // The right edge loses a quarter of its height at each end; the left edge stays.
        assertColor(Color.BLACK, skewedX, 0.99f, 0.01f);
        assertColor(RED, skewedX, 0.01f, 0.01f);
        start();
        click(R.id.skew_y);
        drag(600);
        Bitmap skewedY = commit();
        // A skew along y blacks out the bottom right corner, while the top left corner keeps its
        // red.
        assertColor(Color.BLACK, skewedY, 0.01f, 0.99f);
        assertColor(RED, skewedY, 0.01f, 0.01f);
    }

    @Test
    public void ratioPresetsCropToTheirShape() {
        click(R.id.crop_1_1);
        // On the 600×400 picture the 1:1 preset gives the largest square, 400 wide.
        assertEquals("400", ((TextView) activity.findViewById(R.id.width_text)).getText().toString());
        Bitmap square = commit();
        assertEquals(400, square.getWidth());
        assertEquals(400, square.getHeight());
        // The square is cut from the middle: the quarters meet at its centre.
        assertColor(RED, square, 0.2f, 0.2f);
        assertColor(YELLOW, square, 0.8f, 0.8f);
    }

    @Test
    public void freeRatioKeepsTheCropShapeAtTheTypedSize() {
        click(R.id.crop_16_9);
        click(R.id.crop_custom);
        // Switching from 16:9 to free brings the crop back to the whole 600×400 picture.
        assertEquals("600", ((TextView) activity.findViewById(R.id.width_text)).getText().toString());
        assertEquals(400, commit().getHeight());
    }

    private Dialog openSizeDialog(String width, String height) {
        click(R.id.custom_size);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.width_text)).setText(width);
        ((EditText) dialog.findViewById(R.id.height_text)).setText(height);
        // The dialog is returned after confirming, so callers can see whether it closed.
        dialog.findViewById(R.id.yes_text).performClick();
        idle();
        return dialog;
    }

    @Test
    public void customSizeSetsTheOutputSize() {
        click(R.id.crop_1_1);
        // A usable size closes the dialog and replaces both the width text and the output size.
        assertFalse(openSizeDialog("300", "150").isShowing());
        assertEquals("300", ((TextView) activity.findViewById(R.id.width_text)).getText().toString());
        Bitmap result = commit();
        assertEquals(300, result.getWidth());
        assertEquals(150, result.getHeight());
    }

    @Test
    public void customSizeRefusesWhatItCannotUse() {
        // Blank or non-numeric text and a zero width leave the dialog open.
        assertTrue(openSizeDialog("", "abc").isShowing());
        assertTrue(openSizeDialog("0", "100").isShowing());
        assertFalse(activity.isFinishing());
        // A size over the 5000 limit closes the dialog with a toast and leaves the size at 600.
        assertFalse(openSizeDialog("6000", "100").isShowing());
        assertEquals("Width and height cannot exceed 5000", ShadowToast.getTextOfLatestToast());
        assertEquals("600", ((TextView) activity.findViewById(R.id.width_text)).getText().toString());
    }

    @Test
    public void cancelLeavesWithoutAResult() {
        // The id 0 stands for the hardware back key rather than a button.
        for (int id : new int[]{R.id.back_btn, R.id.btn_exit, 0}) {
            // Each pass builds a new screen with start(), so every way out is checked on a fresh
            // activity.
            start();
            if (id == 0) {
                assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            } else {
                click(id);
            }
            assertTrue(activity.isFinishing());
        }
        // Each of the three exits sends one broadcast, and none stores a result path.
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("croprotate_result_file_path", null));
    }
}

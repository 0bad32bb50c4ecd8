/*
 * Robolectric tests that start the doodle screen on a blue 400×200 picture passed through the
 * static MappingActivity.sourceBitmap, draw on it with synthetic touch strokes, and check the PNG
 * it saves. Each helper acts on the screen and then runs the main looper, so posted work lands
 * before the next step. The helpers click views, pick list rows, drag bars and send strokes. A
 * save is read back through the "doodle_result_file_path" preference, and its pixels are sampled
 * at fractions of the picture's width and height. Some tests first set "is_remove_ad", which the
 * pattern test shows is what lets a paid-only brush save.
 */
package com.example.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** The doodle screen, started as the editor's menu starts it, with a plain blue 400×200 picture. */
@RunWith(RobolectricTestRunner.class)
public class MappingActivityTest {
    /**
     * RED is the colour at position 4 of the colour list: tests that pick that row find RED in the
     * save.
     */
    private static final int BLUE = Color.BLUE, WHITE = Color.WHITE, RED = 0xFFA91718;
    private MappingActivity activity;

    @Before
    public void start() {
        // sourceBitmap is static, so it must be set before the activity is built. Setting it here
        // also gives each restart in the cancel test its own fresh picture.
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(BLUE);
        MappingActivity.sourceBitmap = source;
        activity = Robolectric.buildActivity(MappingActivity.class).setup().get();
        idle();
    }

    /**
     * Advances the main looper's clock by one second and runs every task due in that span, delayed
     * ones included, such as the size preview hiding in the bars test.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void pick(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out, so
        // only positions visible after setup can be picked.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Moves a bar as a finger does, and lets it go. */
    private void drag(int barId, int progress) {
        SeekBar bar = activity.findViewById(barId);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is driven by hand in a touch's order: start, a change flagged as coming
        // from the user, then stop. setProgress alone reports its change as not from the user.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    /** A one-finger stroke through the given points, as fractions of the picture. */
    private void stroke(float... points) {
        MyView view = activity.myView;
        // The helper takes the picture to be fitted whole inside the view, keeping its 2:1 shape,
        // and centred. For an 800×600 view, scale is min(2, 3) = 2, left is 0 and top is 100, so
        // the point 0.5, 0.5 lands at 400, 300.
        float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 200f);
        float left = (view.getWidth() - 400 * scale) / 2, top = (view.getHeight() - 200 * scale) / 2;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            // The first pair is the down, the last pair the up, and any pairs between are moves.
            // With only two pairs a stroke is just a down and an up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step with the array index, so each event is later than the one before.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, left + points[i] * 400 * scale, top + points[i + 1] * 200 * scale, 0));
        }
        idle();
    }

    private Bitmap save() throws InterruptedException {
        click(R.id.ic_confirm);
        // The screen finishes some time after the confirm click, so this waits up to about 2 s of
        // real time. It idles the looper each round so work posted back to the main thread runs.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(activity.isFinishing());
        String path = PreferenceManager.getDefaultSharedPreferences(activity).getString("doodle_result_file_path", null);
        // The result is written as doodle.png under the app's files directory.
        assertTrue(path.endsWith("files/doodle.png"));
        return BitmapFactory.decodeFile(path);
    }

    private void paid() {
        // commit, unlike apply, writes before it returns, so the screen sees the flag on its next
        // check.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_remove_ad", true).commit();
    }

    private static void assertColor(int expected, Bitmap bitmap, float x, float y) {
        // Fractions are scaled by size minus one, so 1.0 reaches the last pixel. For a width of
        // 400, 0.5 gives round(199.5) = 200.
        int pixel = bitmap.getPixel(Math.round(x * (bitmap.getWidth() - 1)), Math.round(y * (bitmap.getHeight() - 1)));
        // The three colour channels' differences are summed and alpha is ignored. The bound of 60
        // lets slightly blended pixels near an edge still match.
        int distance = Math.abs(Color.red(pixel) - Color.red(expected)) + Math.abs(Color.green(pixel) - Color.green(expected))
                + Math.abs(Color.blue(pixel) - Color.blue(expected));
        assertTrue(String.format("pixel %08x at %.3f,%.3f, expected %08x", pixel, x, y, expected), distance < 60);
    }

    private int middleOf(int drawable) {
        // The centre pixel of a drawable, decoded at the screen's density, is the colour a pattern
        // or stamp stroke is expected to leave in the middle of its path.
        Bitmap art = BitmapFactory.decodeResource(activity.getResources(), drawable);
        return art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
    }

    private List<Intent> broadcasts() {
        // Broadcasts are recorded on the application's shadow, so the list spans every activity
        // started in a test.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void colourBrushDrawsCurvesLinesCirclesAndRectanglesAndSaves() throws Exception {
        // With no style picked the brush draws a free curve. This one runs along the top row from
        // 10 % to 50 % across, so 30 % turns white and 70 % stays blue.
        stroke(0.1f, 0.1f, 0.3f, 0.1f, 0.5f, 0.1f);
        click(R.id.paint_style_line);
        stroke(0.1f, 0.3f, 0.3f, 0.3f);
        click(R.id.paint_style_circle);
        stroke(0.25f, 0.7f, 0.3f, 0.7f, 0.35f, 0.7f);
        click(R.id.paint_style_rect);
        // The rectangle spans 60 % to 90 % across and 30 % to 90 % down. Its left edge at 60 % is
        // white while 75 % inside stays blue, so it is outlined, not filled.
        stroke(0.6f, 0.3f, 0.9f, 0.9f);
        Bitmap saved = save();
        // The save keeps the picture's own 400×200 size, not the view's.
        assertEquals(400, saved.getWidth());
        assertEquals(200, saved.getHeight());
        assertColor(WHITE, saved, 0.3f, 0.1f);
        assertColor(BLUE, saved, 0.7f, 0.1f);
        assertColor(WHITE, saved, 0.2f, 0.3f);
        assertColor(WHITE, saved, 0.15f, 0.7f);
        assertColor(BLUE, saved, 0.25f, 0.7f);
        assertColor(WHITE, saved, 0.6f, 0.6f);
        assertColor(BLUE, saved, 0.75f, 0.6f);
        Intent sent = broadcasts().get(0);
        // The first broadcast is the finish signal, and it is limited to this app's package.
        assertEquals("finish_doodle_view", sent.getAction());
        assertEquals(activity.getPackageName(), sent.getPackage());
    }

    @Test
    public void pickedColourReachesTheBrush() throws Exception {
        pick(R.id.RvColorBtn, 4);
        stroke(0.1f, 0.5f, 0.9f, 0.5f);
        assertColor(RED, save(), 0.5f, 0.5f);
    }

    @Test
    public void eraserClearsStrokesDownToThePicture() throws Exception {
        stroke(0.1f, 0.5f, 0.9f, 0.5f);
        // The vertical eraser stroke crosses the white line at its middle. There the blue picture
        // shows again, while the line at 20 % across stays white.
        click(R.id.IvEraser);
        stroke(0.5f, 0.1f, 0.5f, 0.9f);
        Bitmap saved = save();
        assertColor(BLUE, saved, 0.5f, 0.5f);
        assertColor(WHITE, saved, 0.2f, 0.5f);
    }

    @Test
    public void sizeOpacityAndHardnessBarsShapeTheStroke() throws Exception {
        drag(R.id.SeekbarPaintSize, 40);
        // A size bar at 40 gives the preview circle a brush size of 20, half the bar's value.
        assertEquals(20, activity.circleView.brushSize);
        drag(R.id.SeekbarPaintAlpha, 128);
        // The opacity bar's value goes straight into the preview paint's alpha.
        assertEquals(128, activity.circleView.paint.getAlpha());
        stroke(0.1f, 0.25f, 0.9f, 0.25f);
        // The second stroke, three quarters down, is drawn fully opaque after the hardness bar is
        // set to 100. The edge blend checked below is on this stroke.
        drag(R.id.SeekbarPaintAlpha, 255);
        drag(R.id.SeekbarPaintHard, 100);
        stroke(0.1f, 0.75f, 0.9f, 0.75f);
        // The preview hides a second after the bars are let go.
        assertEquals(0, activity.circleView.brushSize);
        Bitmap saved = save();
        // 40 screen pixels are 50 picture pixels at this fit: 20 pixels off the middle is inside.
        assertColor(0xFF8080FF, saved, 0.5f, 0.25f + 20 / 200f);
        // Thirty picture pixels off the middle is past the 25-pixel half width, so the picture's
        // blue shows.
        assertColor(BLUE, saved, 0.5f, 0.25f + 30 / 200f);
        // Soft edges: the stroke fades before its edge.
        int soft = saved.getPixel(200, 150 + 22);
        assertTrue(Color.red(soft) > 20 && Color.red(soft) < 235);
    }

    @Test
    public void undoAndRedoMoveWholeStrokes() throws Exception {
        paid();
        pick(R.id.RvColorBtn, 4);
        stroke(0.1f, 0.2f, 0.9f, 0.2f);
        click(R.id.P4Btn);
        stroke(0.1f, 0.5f, 0.9f, 0.5f);
        click(R.id.P6Btn);
        stroke(0.1f, 0.8f, 0.9f, 0.8f);
        // Three strokes leave six entries. The undo steps below show the last stroke pushed three,
        // the second two and the first one, and each undo removes one whole stroke's entries.
        assertEquals(6, activity.myView.undoStack.size());
        click(R.id.IvUndo);
        assertEquals(3, activity.myView.undoStack.size());
        click(R.id.IvUndo);
        assertEquals(1, activity.myView.undoStack.size());
        click(R.id.IvRedo);
        // Two redos bring back both strokes with all their entries.
        click(R.id.IvRedo);
        assertEquals(6, activity.myView.undoStack.size());
        click(R.id.IvUndo);
        Bitmap saved = save();
        // After the final undo the first two strokes remain. Row 20 % is red and the second stroke
        // shows white at its middle, while the third stroke's row is blue again.
        assertColor(RED, saved, 0.5f, 0.2f);
        assertColor(WHITE, saved, 0.5f, 0.5f);
        assertColor(BLUE, saved, 0.5f, 0.8f);
    }

    @Test
    public void specialBrushesDrawInTheirOwnWay() throws Exception {
        paid();
        pick(R.id.RvColorBtn, 4);
        click(R.id.P6Btn);
        stroke(0.1f, 0.3f, 0.9f, 0.3f);
        click(R.id.P3Btn);
        stroke(0.1f, 0.7f, 0.9f, 0.7f);
        Bitmap saved = save();
        // Double line: colour in the middle, a white band, colour again at the edge.
        assertColor(RED, saved, 0.5f, 0.3f);
        assertColor(WHITE, saved, 0.5f, 0.3f + 3 / 200f);
        assertColor(RED, saved, 0.5f, 0.3f + 6 / 200f);
        // Dots: one where the stroke starts, none a stroke width further.
        assertColor(RED, saved, 0.1f, 0.7f);
        assertColor(BLUE, saved, 0.1f + 15 / 400f, 0.7f);
    }

    @Test
    public void patternBrushNeedsThePaidVersionToSave() throws Exception {
        // The prime icon beside P5 marks it as a paid brush.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.P5Btn_prime_icon).getVisibility());
        click(R.id.P5Btn);
        stroke(0.1f, 0.5f, 0.9f, 0.5f);
        click(R.id.ic_confirm);
        // The confirm click idles a full second, yet the screen stays open and stores no result
        // path.
        assertFalse(activity.isFinishing());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("doodle_result_file_path", null));
        paid();
        // Once paid, the save goes through, and the stroke's middle shows the centre colour of
        // pattern_1.
        assertColor(middleOf(R.drawable.pattern_1), save(), 0.5f, 0.5f);
    }

    @Test
    public void strokesOfALockedBrushStayLockedWhenTheFreeBrushIsPicked() {
        click(R.id.P5Btn);
        stroke(0.1f, 0.5f, 0.9f, 0.5f);
        // Switching to the free brush afterwards does not release the stroke already drawn with
        // P5.
        click(R.id.P1Btn);
        // Clicked without idling, so the spinner is checked before any posted work can run.
        activity.findViewById(R.id.ic_confirm).performClick();
        // Held: the save, which shows the spinner as it starts, does not start.
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void stampStripPaintsTheChosenThumbnail() throws Exception {
        click(R.id.SCPaint);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.RvSC).getVisibility());
        // Position 2 is the third thumbnail in the strip.
        pick(R.id.RvSC, 2);
        stroke(0.1f, 0.5f, 0.5f, 0.5f);
        // The stroke's start at 10 % across shows thumbnail_3's centre colour.
        assertColor(middleOf(R.drawable.thumbnail_3), save(), 0.1f, 0.5f);
    }

    @Test
    public void cancelLeavesWithoutAResult() {
        for (int id : new int[]{R.id.back_btn, R.id.ic_close, 0}) {
            // Each pass builds a new activity on a fresh picture. The activity from the @Before
            // start is never closed and sends nothing.
            start();
            stroke(0.1f, 0.5f, 0.9f, 0.5f);
            if (id == 0) {
                // onKeyDown returns true when the screen handles the back key itself.
                assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            } else {
                click(id);
            }
            assertTrue(activity.isFinishing());
        }
        // One broadcast per way out, and none of them leaves a result path.
        assertEquals(3, broadcasts().size());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("doodle_result_file_path", null));
    }
}

/*
 * Drives CutOutActivity with a generated PNG and checks loading, automatic background removal,
 * saving, the lasso, erasing and restoring with undo and redo, zoom panning, the guide dialog and
 * the back behaviour. start writes the photo to the cache, sets the "need_auto_remove_bg"
 * preference, launches with the file path in "CUTOUT_EXTRA_SOURCE" and waits until the bitmap is
 * loaded and the loading view is hidden. setUp starts each test without automatic removal; tests
 * that need it call start again, which replaces the activity field. The static helpers for the
 * photo, waiting, strokes, alpha and the file locations are shared with CutOutEditActivityTest,
 * and the static AppState.isOriginalImage flag tells whether the cut-out has changed from the
 * photo.
 */
package com.jalrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lorlalin.background.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.base.common.state.AppState;

/**
 * The cut-out screen, started as the home screen's picker starts it, with a made photo: a red
 * square (100..200, 50..150) on a plain white 300×200 background.
 */
@RunWith(RobolectricTestRunner.class)
public class CutOutActivityTest {
    /**
     * A fully opaque red, distinct from the white background, so checks can tell the square from
     * removed or restored background.
     */
    static final int RED = 0xFFD03030;
    private CutOutActivity activity;

    static Bitmap photo() {
        // drawRect excludes its right and bottom edges, so the red square covers x 100..199 and y
        // 50..149; (150,100) is red and (5,5) is white.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(RED);
        new Canvas(photo).drawRect(100, 50, 200, 150, paint);
        return photo;
    }

    /** Runs the main looper (and lets background tasks finish) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // At most 300 rounds of 100 ms looper time plus a 20 ms real sleep, so background threads
        // can progress while posted results are delivered.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // BooleanSupplier callers declare no checked exceptions, so an interrupt becomes a
                // test failure.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A finger drawn through the points, given in bitmap pixels, with the brush offset above it. */
    public static void stroke(View layout, DrawView view, int... points) {
        Bitmap bitmap = view.currentBitmap;
        // Maps bitmap pixels to view pixels as fit-centre drawing does: scale is the smaller ratio
        // and dx, dy centre the image. For a 600×300 view and this 300×200 bitmap, scale = min(2,
        // 1.5) = 1.5, the image is 450×300, dx = 75 and dy = 0, so pixel (100,50) lands at (225,
        // 75 + offset).
        float scale = Math.min(view.getWidth() / (float) bitmap.getWidth(), view.getHeight() / (float) bitmap.getHeight());
        float dx = (view.getWidth() - bitmap.getWidth() * scale) / 2, dy = (view.getHeight() - bitmap.getHeight() * scale) / 2;
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // view.offset is added to y because the brush acts above the finger, so the finger has
            // to touch that far below the point meant.
            float x = dx + points[i] * scale, y = dy + points[i + 1] * scale + view.offset;
            // Events go to the layout, not the view, so the layout's own touch routing is
            // exercised; event times rise with i to keep the gesture ordered.
            layout.dispatchTouchEvent(MotionEvent.obtain(0, i, action, x, y, 0));
            // The last point also lifts the finger in the same place, ending the stroke.
            if (i == points.length - 2) {
                layout.dispatchTouchEvent(MotionEvent.obtain(0, i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs whatever the lifted finger posted, so the bitmap is updated before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int alpha(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }

    static File cutoutFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "cutout_temp.png");
    }

    /** The cut-out this screen hands on, apart from the file the cut-out editor returns. */
    static File resultFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "cut_result.png");
    }

    private CutOutActivity start(boolean autoRemove) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The preference is applied before the activity is built because the screen reads it on
        // start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("need_auto_remove_bg", autoRemove).apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutOutActivity.class).putExtra("CUTOUT_EXTRA_SOURCE", file.getPath());
        activity = Robolectric.buildActivity(CutOutActivity.class, intent).setup().get();
        // Both conditions are needed: the bitmap is set and the loading view has gone.
        waitFor(() -> activity.drawView.currentBitmap != null && activity.loadingView.getVisibility() != View.VISIBLE);
        return activity;
    }

    @Before
    public void setUp() throws Exception {
        start(false);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsThePhotoIntoTheEraser() {
        // The photo is loaded at its full 300 px width, in eraser mode, with the original-image
        // flag set.
        assertEquals(300, activity.drawView.currentBitmap.getWidth());
        assertEquals(RED, activity.drawView.currentBitmap.getPixel(150, 100));
        assertEquals(DrawView.DrawViewAction.MANUAL_CLEAR, activity.drawView.currentAction);
        assertTrue(AppState.isOriginalImage);
    }

    @Test
    public void withoutAPhotoItReportsAnError() {
        // Built without the source extra, so there is no photo and the error string is toasted.
        activity = Robolectric.buildActivity(CutOutActivity.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoRemovalAndEditHandTheCutOutToTheHomeScreen() throws Exception {
        start(true);
        // The flag clears once automatic removal has replaced the photo with a cut-out.
        waitFor(() -> !AppState.isOriginalImage);
        assertEquals(DrawView.DrawViewAction.MANUAL_CLEAR, activity.drawView.currentAction);
        click(R.id.choose_btn);
        click(R.id.edit_btn);
        waitFor(activity::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(resultFile().getPath());
        // White background at both corners of the photo is transparent in the result, while the
        // square keeps its exact colour.
        assertEquals(0, alpha(saved, 5, 5));
        assertEquals(0, alpha(saved, 250, 100));
        assertEquals(RED, saved.getPixel(150, 100));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // The edit button hands the result on by a "cutout_to_edit" broadcast carrying its path in
        // "cut_path".
        assertEquals("cutout_to_edit", sent.getAction());
        assertEquals(resultFile().getPath(), sent.getStringExtra("cut_path"));
    }

    @Test
    public void saveWritesTheCutOutAndAddsItToTheAlbum() {
        click(R.id.choose_btn);
        click(R.id.save_btn);
        waitFor(activity::isFinishing);
        assertEquals(RED, BitmapFactory.decodeFile(resultFile().getPath()).getPixel(150, 100));
        // Robolectric records the insert, showing the picture was added under the external images
        // collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals(activity.getString(R.string.cutout_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lassoKeepsWhatItEncloses() {
        // Lasso mode shows the go button, which is hidden in other modes.
        click(R.id.lasso_layout);
        assertEquals(View.VISIBLE, activity.lassoGoText.getVisibility());
        // The loop encloses the square with a 10 px margin: x 90..210, y 40..160.
        stroke(activity.drawViewLayout, activity.drawView, 90, 40, 210, 40, 210, 160, 90, 160);
        click(R.id.lasso_go);
        // One undo step marks the lasso as finished; this screen's lasso keeps what it encloses:
        // (50,100) outside is transparent, (95,100) inside the margin stays opaque.
        waitFor(() -> activity.drawView.undoBitmaps.size() == 1);
        Bitmap cut = activity.drawView.currentBitmap;
        assertEquals(0, alpha(cut, 50, 100));
        assertEquals(255, alpha(cut, 95, 100));
        assertEquals(RED, cut.getPixel(150, 100));
    }

    @Test
    public void eraseRestoreUndoAndRedo() {
        DrawView view = activity.drawView;
        // A stroke along y = 100 from x 20 to 280 erases the square's middle and the background at
        // 30, but (150,70), 30 px above the line, stays red.
        stroke(activity.drawViewLayout, view, 20, 100, 280, 100);
        assertEquals(0, alpha(view.currentBitmap, 150, 100));
        assertEquals(0, alpha(view.currentBitmap, 30, 100));
        assertEquals(RED, view.currentBitmap.getPixel(150, 70));
        Bitmap erased = view.currentBitmap;

        click(R.id.repair_layout);
        // Restore paints back only along the short stroke from 140 to 160; the erased background
        // at 30 stays transparent.
        stroke(activity.drawViewLayout, view, 140, 100, 160, 100);
        assertEquals(RED, view.currentBitmap.getPixel(150, 100));
        assertEquals(0, alpha(view.currentBitmap, 30, 100));

        // The first undo returns the erased bitmap and the second the untouched photo; with
        // nothing left to undo the button is disabled.
        click(R.id.undo_layout);
        assertEquals(erased, view.currentBitmap);
        click(R.id.undo_layout);
        assertEquals(RED, view.currentBitmap.getPixel(150, 100));
        assertFalse(activity.undoButton.isEnabled());
        // Redo re-applies the erase; redo stays enabled since the restore step can still be
        // redone.
        click(R.id.redo_layout);
        assertEquals(erased, view.currentBitmap);
        assertTrue(activity.redoButton.isEnabled());
    }

    @Test
    public void zoomHandsTheFingerToPanning() {
        // In zoom mode a stroke pans the view: the bitmap is unchanged and the view has moved
        // sideways.
        click(R.id.zoom_layout);
        Bitmap before = activity.drawView.currentBitmap;
        stroke(activity.drawViewLayout, activity.drawView, 100, 100, 200, 100);
        assertEquals(before, activity.drawView.currentBitmap);
        assertNotEquals(0f, activity.drawView.getTranslationX());
        // A second tap leaves zoom mode, so the next stroke erases and records one undo step.
        click(R.id.zoom_layout);
        stroke(activity.drawViewLayout, activity.drawView, 150, 100, 250, 100);
        assertEquals(1, activity.drawView.undoBitmaps.size());
    }

    @Test
    public void guideOpensAndCloses() {
        click(R.id.guide_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cutout_guide_exit).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backLeavesAtOnceUntilTheCutOutChangesThenAsks() throws Exception {
        click(R.id.choose_btn);
        // The back key is consumed while the chooser is open: it hides the chooser instead of
        // leaving.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, activity.chooseLayout.getVisibility());
        // The photo is unchanged, so back leaves without asking.
        click(R.id.back_btn);
        assertTrue(activity.isFinishing());

        start(true);
        waitFor(() -> !AppState.isOriginalImage);
        // After automatic removal has changed the cut-out, back asks first; only the dialog's exit
        // button finishes the screen.
        click(R.id.back_btn);
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
    }
}

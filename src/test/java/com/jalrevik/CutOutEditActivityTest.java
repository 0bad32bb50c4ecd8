/*
 * Drives CutOutEditActivity with the photo and its cut-out handed over through the static
 * photoBitmap and previewBitmap fields, and checks the opening state, automatic removal, a second
 * auto tap, erasing and restoring with undo, the lasso, zoom, a border colour and leaving. start
 * builds the cut-out by making every pure white pixel transparent, fills the static fields before
 * building the activity, then waits until the screen reports ready and shows that very preview
 * bitmap. save taps save, waits for the screen to finish, checks the "is_exit_cutout_activity"
 * preference and decodes the file written to cutoutFile. Photo, stroke, alpha and waitFor come
 * from CutOutActivityTest.
 */
package com.jalrevik;

import static com.jalrevik.CutOutActivityTest.RED;
import static com.jalrevik.CutOutActivityTest.alpha;
import static com.jalrevik.CutOutActivityTest.cutoutFile;
import static com.jalrevik.CutOutActivityTest.photo;
import static com.jalrevik.CutOutActivityTest.stroke;
import static com.jalrevik.CutOutActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.lorlalin.background.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The cut-out edit screen, started as the editor, ID photo, spiral and scenes start it: the photo
 * (a red square on white) and its cut-out (the square alone) handed over in the static fields.
 */
@RunWith(RobolectricTestRunner.class)
public class CutOutEditActivityTest {
    private CutOutEditActivity activity;
    /**
     * Kept so tests can check that undo brings back this exact cut-out.
     */
    private Bitmap cutout;

    private void start(Intent intent, boolean cut) {
        CutOutEditActivity.photoBitmap = photo();
        cutout = photo();
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 300; x++) {
                // Only exact white becomes transparent, so the red square's 100×100 = 10000 pixels
                // stay opaque.
                if (cutout.getPixel(x, y) == Color.WHITE) {
                    cutout.setPixel(x, y, Color.TRANSPARENT);
                }
            }
        }
        // With cut false the photo itself is shown, which is what automatic removal starts from.
        CutOutEditActivity.previewBitmap = cut ? cutout : CutOutEditActivity.photoBitmap;
        activity = Robolectric.buildActivity(CutOutEditActivity.class, intent).setup().get();
        // The reference check waits for the very bitmap handed over, not an equal copy.
        waitFor(() -> CutOutEditActivity.editReady && activity.drawView.currentBitmap == CutOutEditActivity.previewBitmap);
    }

    @Before
    public void setUp() {
        start(new Intent(RuntimeEnvironment.getApplication(), CutOutEditActivity.class), true);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap save() {
        click(R.id.save_btn);
        waitFor(activity::isFinishing);
        // Saving also records the exit preference.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_exit_cutout_activity", false));
        return BitmapFactory.decodeFile(cutoutFile().getPath());
    }

    @Test
    public void opensOnTheHandedOverCutOutInTheEraser() {
        assertEquals(View.VISIBLE, activity.drawViewLayout.getVisibility());
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals(DrawView.DrawViewAction.MANUAL_CLEAR, activity.drawView.currentAction);
    }

    @Test
    public void autoRemovalOfThePhotoIsSavedForTheCaller() {
        start(new Intent(RuntimeEnvironment.getApplication(), CutOutEditActivity.class), false);
        click(R.id.auto_layout);
        // Waits until the removal result exists and is the bitmap shown.
        waitFor(() -> activity.resultBitmap != null && activity.drawView.currentBitmap == activity.resultBitmap);
        Bitmap saved = save();
        assertEquals(0, alpha(saved, 5, 5));
        // Background at (5,5) and (250,180) is removed, while the square's centre keeps its
        // colour.
        assertEquals(0, alpha(saved, 250, 180));
        assertEquals(RED, saved.getPixel(150, 100));
    }

    @Test
    public void autoTappedAgainWhileRecognisingStillEnds() {
        start(new Intent(RuntimeEnvironment.getApplication(), CutOutEditActivity.class), false);
        click(R.id.auto_layout);
        // The second tap comes after recognition has finished but while its result may still be
        // pending.
        waitFor(() -> activity.recognitionDone);
        click(R.id.auto_layout);
        AtomicBoolean bothRan = new AtomicBoolean();
        // AsyncTask's serial executor runs tasks in order, so once this marker runs every task
        // queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> bothRan.set(true));
        waitFor(bothRan::get);
        // Delivers the results those tasks posted before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertSame(activity.resultBitmap, activity.drawView.currentBitmap);
    }

    @Test
    public void eraseAndRestoreFromThePhotoUndoBackToTheCutOut() {
        DrawViewEdit view = activity.drawView;
        // Erases across the square's middle from x 120 to 180.
        stroke(activity.drawViewLayout, view, 120, 100, 180, 100);
        assertEquals(0, alpha(view.currentBitmap, 150, 100));
        click(R.id.repair_layout);
        stroke(activity.drawViewLayout, view, 20, 100, 60, 100);
        // Restoring at 20..60 paints back white, so restore draws from the photo rather than from
        // the cut-out.
        assertEquals(Color.WHITE, view.currentBitmap.getPixel(40, 100));
        click(R.id.undo_layout);
        click(R.id.undo_layout);
        // Two undos return the exact cut-out, so the saved file has the red centre and a
        // transparent (40,100).
        assertEquals(cutout, view.currentBitmap);
        Bitmap saved = save();
        assertEquals(RED, saved.getPixel(150, 100));
        assertEquals(0, alpha(saved, 40, 100));
    }

    @Test
    public void lassoRoundTheCornerCutsWhatItEncloses() {
        click(R.id.lasso_layout);
        // Encloses the top-left corner from (1,1) to (150,100), which covers part of the square.
        stroke(activity.drawViewLayout, activity.drawView, 1, 1, 150, 1, 150, 100, 1, 100);
        click(R.id.lasso_go);
        waitFor(() -> activity.drawView.undoBitmaps.size() == 1);
        // Here the enclosed part is cleared: (120,70) inside becomes transparent and (180,120)
        // outside stays opaque.
        assertEquals(0, alpha(activity.drawView.currentBitmap, 120, 70));
        assertEquals(255, alpha(activity.drawView.currentBitmap, 180, 120));
    }

    @Test
    public void zoomStopsTheBrush() {
        click(R.id.zoom_layout);
        stroke(activity.drawViewLayout, activity.drawView, 120, 100, 180, 100);
        // In zoom mode the stroke changes nothing, so the handed-over cut-out is still shown.
        assertEquals(cutout, activity.drawView.currentBitmap);
    }

    @Test
    public void borderColourOutlinesTheSavedCutOut() {
        // Restarts with a blue border colour passed in the "CUTOUT_EXTRA_BORDER_COLOR" extra.
        start(new Intent(RuntimeEnvironment.getApplication(), CutOutEditActivity.class).putExtra("CUTOUT_EXTRA_BORDER_COLOR", Color.BLUE), true);
        Bitmap saved = save();
        int blue = 0, red = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                blue += saved.getPixel(x, y) == Color.BLUE ? 1 : 0;
                red += saved.getPixel(x, y) == RED ? 1 : 0;
            }
        }
        // More than 9000 of the square's 10000 red pixels survive the outline.
        assertTrue(red > 9000);
        // More than 16000 blue pixels, as many as four 100 px sides 40 px thick would hold; the
        // corner (0,0) stays transparent.
        assertTrue(blue > 4 * 100 * 40);
        assertEquals(0, alpha(saved, 0, 0));
    }

    @Test
    public void guideOpensAndBackLeaves() {
        click(R.id.guide_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cutout_guide_exit).performClick();
        assertFalse(dialog.isShowing());
        // Leaving by the back button also sets the exit preference.
        click(R.id.back_btn);
        assertTrue(activity.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_exit_cutout_activity", false));
    }
}

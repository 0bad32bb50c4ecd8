/*
 * Drives the body-shape screen under Robolectric with a drawn 200×300 figure and checks the
 * pictures it produces. Each test picks a tool by clicking its layout, places the tool's guide
 * lines or circles by writing the view fields, moves a strength bar with real touch events, then
 * reads back the working bitmap, the done result, or the file handed back through shared
 * preferences. Helpers advance the main looper one second after every action so posted work
 * settles before assertions. Saving, undo and redo, the compare press, cancel, and bundled and
 * downloaded tattoo packs are covered the same way.
 */
package com.bramerel.adjustbody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static resource.server.Downloads.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.UI.bubbleseekbar.BubbleSeekBar;
import com.base.common.shapeview.ScaleRotateView;
import com.lorlalin.background.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import app.body.edit.AssetDownloader;
import resource.server.ResourceServer;
import app.common.base.save.SaveDialog;

/**
 * The body-shape screen, started as the beauty screen starts it, with a made picture of a figure:
 * head, a blue torso (columns 70-130, rows 62-160) with two yellow dots on it, red legs (rows
 * 160-285) on white.
 */
@RunWith(RobolectricTestRunner.class)
public class AdjustLegActivityTest {
    /**
     * Colour distances in near are summed over red, green and blue, so these four stay far apart
     * and a pixel matches only one of them.
     */
    private static final int BLUE = 0xFF2040C0, RED = 0xFFC02020, YELLOW = 0xFFFFE000, WHITE = Color.WHITE;
    private AdjustLegActivity activity;
    private Bitmap figure;

    @Before
    public void start() {
        // The figure is rebuilt for every test and kept in a field, so assertRowsKept can compare
        // the result against the untouched source.
        figure = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        figure.eraseColor(WHITE);
        Canvas canvas = new Canvas(figure);
        Paint paint = new Paint();
        paint.setColor(0xFFF0C090);
        canvas.drawCircle(100, 35, 25, paint);
        paint.setColor(BLUE);
        canvas.drawRect(70, 62, 130, 160, paint);
        paint.setColor(YELLOW);
        canvas.drawRect(82, 97, 88, 103, paint);
        canvas.drawRect(112, 97, 118, 103, paint);
        paint.setColor(RED);
        canvas.drawRect(75, 160, 95, 285, paint);
        canvas.drawRect(105, 160, 125, 285, paint);
        // The activity reads its picture from this static field rather than from the intent, so it
        // must be set before the activity is built.
        AdjustLegActivity.sourceBitmap = figure;
        activity = Robolectric.buildActivity(AdjustLegActivity.class, intent()).setup().get();
        idle();
    }

    private static Intent intent() {
        // A non-empty output path makes the screen hand its result back through preferences, as
        // doneAndReturn expects.
        return new Intent().putExtra("output_path", "/sdcard/DCIM/body.jpg");
    }

    private static void idle() {
        // Idling one second of fake time runs posted and delayed main-thread work, such as
        // animations and handlers, before the next step looks at the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Puts the finger on the bar at the value and lifts it. */
    private void slide(int id, int value) {
        BubbleSeekBar bar = activity.findViewById(id);
        // The touch x starts one radius (a sixth of the bar height) in from the left edge. It adds
        // the fraction (value - bar.b) / (bar.c - bar.b) of the width left after a radius is taken
        // off each side.
        float radius = bar.getHeight() / 6f, x = radius + (value - bar.b) / (bar.c - bar.b) * (bar.getWidth() - 2 * radius);
        long time = SystemClock.uptimeMillis();
        // Down and up at the same x count as a tap at one place, so the bar jumps to that value
        // and takes it as a finger lift.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 10, 0));
        idle();
    }

    private void touch(View view, int action) {
        long time = SystemClock.uptimeMillis();
        // The event lands at the view's centre, which is enough for views that react to any press.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** Done: the picture as the tool left it. */
    private Bitmap done() {
        click(R.id.doneBtn);
        // The result is read straight from the field, before any file is written.
        return activity.resultBitmap;
    }

    /** Done, then back at the top: the picture handed back to the beauty screen. */
    private Bitmap doneAndReturn() {
        click(R.id.doneBtn);
        // Going back to the top after done is what writes the file and finishes the activity.
        click(R.id.back_to_up);
        assertTrue(activity.isFinishing());
        String path = PreferenceManager.getDefaultSharedPreferences(activity).getString("body_shape_result_file_path", null);
        assertTrue(path.endsWith("files/bodyshape.jpg"));
        return BitmapFactory.decodeFile(path);
    }

    private static boolean near(int expected, int pixel) {
        // A pixel matches when its summed red, green and blue difference is under 60. This
        // tolerates the blending that scaling adds at edges.
        return Math.abs(Color.red(pixel) - Color.red(expected)) + Math.abs(Color.green(pixel) - Color.green(expected))
                + Math.abs(Color.blue(pixel) - Color.blue(expected)) < 60;
    }

    /** How many pixels of row y have about the colour. */
    private static int count(Bitmap bitmap, int y, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            n += near(color, bitmap.getPixel(x, y)) ? 1 : 0;
        }
        return n;
    }

    private void assertRowsKept(Bitmap result, int... rows) {
        for (int y : rows) {
            // Every tenth column from 3 is sampled, so a row counts as kept when 20 points across
            // it still match the source.
            for (int x = 3; x < 200; x += 10) {
                assertTrue("row " + y + " x " + x, near(figure.getPixel(x, y), result.getPixel(x, y)));
            }
        }
    }

    @Test
    public void longerLegsStretchTheBandAndTheResultGoesBack() {
        click(R.id.longerLeg_ll);
        // The leg lines are set to the leg band, rows 160 to 285, which is 125 rows tall.
        activity.legLineView.top = 160;
        activity.legLineView.bottom = 285;
        slide(R.id.changeStrength, 50);
        Bitmap result = doneAndReturn();
        assertEquals(200, result.getWidth());
        // At 50 the band grows by half, so 125 × 1.5 = 187.5 rounds to 188. The height becomes 300
        // - 125 + 188 = 363 while the width stays 200.
        assertEquals(300 - 125 + 188, result.getHeight());
        assertRowsKept(result, 20, 100, 155);
        // Row 340 lies inside the stretched band (160 to 348), where the two 20-pixel legs give
        // about 40 red pixels.
        assertEquals(40, count(result, 340, RED), 4);
        // The gap between the legs stays white at 340. Row 355 lies below the band, where the
        // bottom of the source (row 292) is shifted down by 63.
        assertTrue(near(WHITE, result.getPixel(100, 340)) && near(WHITE, result.getPixel(100, 355)));
    }

    @Test
    public void slimBodySqueezesTheTorsoBetweenTheLines() {
        click(R.id.slim_body_ll);
        activity.slimerWaistView.top = 62;
        activity.slimerWaistView.bottom = 160;
        slide(R.id.slim_body, 50);
        Bitmap result = done();
        // Slimming changes widths only, so the height stays 300.
        assertEquals(300, result.getHeight());
        // The 60-pixel torso is squeezed to about 42 near both ends of the band, at rows 80 and
        // 130.
        assertEquals(42, count(result, 130, BLUE), 2);
        assertEquals(42, count(result, 80, BLUE), 2);
        assertRowsKept(result, 40, 200);
    }

    @Test
    public void slimWaistNarrowsTheMiddleOfTheBandMost() {
        click(R.id.slim_body_ll);
        activity.bodySmallWaistView.top = 62;
        activity.bodySmallWaistView.bottom = 160;
        slide(R.id.slimWaist, 50);
        Bitmap result = done();
        // Row 111 is the middle of the 62 to 160 band. Yellow counts with blue there because the
        // squeeze can pull dot pixels into that row.
        assertEquals(42, count(result, 111, BLUE) + count(result, 111, YELLOW), 2);
        // Row 65 is just inside the top line and must keep nearly all of the 60 blue pixels, so
        // the narrowing fades toward the lines.
        assertTrue(count(result, 65, BLUE) >= 57);
        assertRowsKept(result, 40, 200);
    }

    @Test
    public void plumpBreastBulgesInsideTheCircles() {
        click(R.id.plumper_ll);
        // The circles are centred on the two yellow dots.
        activity.plumpBreastView.centres[0].set(85, 100);
        activity.plumpBreastView.centres[1].set(115, 100);
        slide(R.id.plumper, 50);
        Bitmap result = done();
        // Each dot is 6 pixels wide, so row 100 starts with 12 yellow pixels. A bulge at 50 must
        // grow them to about 20.
        assertEquals(20, count(result, 100, YELLOW), 2);
        assertRowsKept(result, 40, 200);
    }

    @Test
    public void aBundledTattooIsDrawnIntoThePicture() {
        click(R.id.tattoo_ll);
        RecyclerView list = activity.findViewById(R.id.muscle_list);
        // Six tattoos are bundled with the screen and are listed before anything is downloaded.
        assertEquals(6, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(1, activity.shapeLayout.getChildCount());
        // A click on a tattoo adds one movable view, already chosen, and shows the opacity
        // controls.
        assertTrue(((ScaleRotateView) activity.shapeLayout.getChildAt(0)).chosen);
        assertEquals(View.VISIBLE, activity.alphaLayout.getVisibility());
        Bitmap result = done();
        // The bundled tattoo's colour appears at the centre of the torso, while the white margin
        // at x 5 is left as it was.
        assertTrue(near(0xFFE04848, result.getPixel(100, 150)));
        assertTrue(near(WHITE, result.getPixel(5, 150)));
    }

    @Test
    public void undoAndRedoAStep() {
        click(R.id.longerLeg_ll);
        // No lines are set here, so the stretch uses the screen's default leg lines. It is only
        // checked to make the picture taller.
        slide(R.id.changeStrength, 40);
        int stretched = activity.workingBitmap.getHeight();
        assertTrue(stretched > 300);
        // Undo returns to the source height, and redo brings back the exact stretched height.
        click(R.id.lastBtn);
        assertEquals(300, activity.workingBitmap.getHeight());
        click(R.id.nextBtn);
        assertEquals(stretched, activity.workingBitmap.getHeight());
    }

    /** How wide the picture shows in the view. */
    private int shownWidth() {
        View view = activity.photoView;
        // The photo view is drawn off screen and its middle row is scanned. Any pixel with alpha
        // is taken as part of the shown picture.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        int n = 0;
        for (int x = 0; x < screen.getWidth(); x++) {
            n += Color.alpha(screen.getPixel(x, screen.getHeight() / 2)) > 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void compareShowsTheOriginalWhilePressed() {
        click(R.id.longerLeg_ll);
        slide(R.id.changeStrength, 50);
        click(R.id.doneBtn);
        int edited = shownWidth();
        touch(activity.compareView, MotionEvent.ACTION_DOWN);
        // The stretched picture is taller than the source, so within the same view it is drawn
        // narrower. While the compare view is pressed, the original shows more than 15% wider.
        assertTrue(shownWidth() > edited * 1.15);
        touch(activity.compareView, MotionEvent.ACTION_UP);
        // Lifting the finger must restore exactly the edited width.
        assertEquals(edited, shownWidth());
    }

    @Test
    public void cancelDropsTheToolsSteps() {
        click(R.id.longerLeg_ll);
        slide(R.id.changeStrength, 50);
        click(R.id.cancelBtn);
        // Cancel undoes every step the open tool made and returns from the tool's panel to the
        // tool list.
        assertEquals(300, activity.workingBitmap.getHeight());
        assertEquals(View.GONE, activity.longLegLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.selectedKindLayout.getVisibility());
    }

    @Test
    public void theSameBarReplacesItsStepUntilALineIsMoved() {
        click(R.id.longerLeg_ll);
        activity.legLineView.top = 160;
        activity.legLineView.bottom = 285;
        slide(R.id.changeStrength, 20);
        // Moving the same bar twice replaces its step instead of adding one. The result is the 50
        // stretch, height 363, with two entries in the view's list.
        slide(R.id.changeStrength, 50);
        assertEquals(363, activity.workingBitmap.getHeight());
        assertEquals(2, activity.photoView.getLastListSize());
        RectF rect = activity.photoView.getImageRect();
        // The point in picture row 160 + 125 × 1.5 = 347.5, the bottom of the stretched band, is
        // turned into view coordinates by scaling the image rectangle over the 363-row height.
        float y = rect.top + (160 + 125 * 1.5f) * rect.height() / 363;
        long time = SystemClock.uptimeMillis();
        activity.legLineView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), y, 0));
        activity.legLineView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, rect.centerX(), y, 0));
        // A tap on the line moves the bottom line to that row and resets the bar to 0, so the next
        // slide starts a new step.
        assertEquals(0, ((BubbleSeekBar) activity.findViewById(R.id.changeStrength)).getProgress());
        assertEquals(347.5f, activity.legLineView.bottom, 0.01f);
        slide(R.id.changeStrength, 20);
        // At 20 the now 188-row band grows to 226. This matches a factor of 1.2, as 1.5 matched
        // 50. The height becomes 363 - 188 + 226 = 401 and a third list entry appears.
        assertEquals(363 - 188 + 226, activity.workingBitmap.getHeight());
        assertEquals(3, activity.photoView.getLastListSize());
    }

    private void save(int size, boolean remember) {
        click(R.id.save_btn);
        SaveDialog dialog = (SaveDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) dialog.findViewById(R.id.save_sizes)).getChildAt(size)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.save_remember)).setChecked(remember);
        // Confirming the dialog starts the save, and idling lets it finish on the main looper.
        dialog.confirmButton.performClick();
        idle();
    }

    private static Bitmap decode(ByteArrayOutputStream out) {
        // Each saved image is read back from the bytes the content resolver wrote to the
        // registered stream.
        return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
    }

    @Test
    public void saveWritesTheChosenSizeToTheAlbumAndALaterSaveIsFullSize() {
        // Background tasks run inline, so each save has written its bytes before the next
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ByteArrayOutputStream[] album = new ByteArrayOutputStream[4];
        for (int i = 1; i < 4; i++) {
            album[i] = new ByteArrayOutputStream();
            // Inserts are given the album ids 1, 2, 3 in order, so each save lands in the next
            // registered stream.
            shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + i), album[i]);
        }
        click(R.id.longerLeg_ll);
        slide(R.id.changeStrength, 50);
        save(2, false);
        assertEquals(100, decode(album[1]).getWidth());
        assertEquals(activity.getString(R.string.adjust_body_saved), ShadowToast.getTextOfLatestToast());
        save(0, true);
        assertEquals(200, decode(album[2]).getWidth());
        // This stretch uses the default leg lines, which give 360 rows instead of the 363 from
        // lines set to the legs.
        assertEquals(360, decode(album[2]).getHeight());
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The earlier save was confirmed with remember checked, so this click saves at once
        // without opening another save dialog.
        click(R.id.save_btn);
        assertEquals(200, decode(album[3]).getWidth());
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
            assertFalse(dialog instanceof SaveDialog);
        }
        // The third insert is read, which belongs to the save made without a dialog.
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(2).getContentValues();
        // The file name is IMG_, eight digits, an underscore, six digits and .png, and the image
        // is placed under DCIM.
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("IMG_\\d{8}_\\d{6}\\.png"));
        assertEquals("DCIM", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    }

    @Test
    public void aPickedPictureIsSavedToTheAlbumWithItsLongerLegs() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), album);
        // As the home screen's picker starts it: no output path.
        activity = Robolectric.buildActivity(AdjustLegActivity.class, new Intent().putExtra("input_path", "/sdcard/Pictures/figure.png")
                .putExtra("output_path", "")).setup().get();
        // An input path with an empty output path is how a picture picked on the home screen
        // arrives, so the result goes only to the album.
        idle();
        click(R.id.longerLeg_ll);
        activity.legLineView.top = 160;
        activity.legLineView.bottom = 285;
        slide(R.id.changeStrength, 50);
        save(0, false);
        // With the lines on the legs, a stretch at 50 again saves a picture 363 rows tall.
        assertEquals(363, decode(album).getHeight());
    }

    @Test
    public void anIncompletePackIsDroppedAndNoNetworkIsSaid() throws Exception {
        // A pack folder holding one empty file stands for a download that did not complete.
        File pack = new File(AssetDownloader.getConstellationDir(activity));
        pack.mkdirs();
        new File(pack, "1.png").createNewFile();
        activity = Robolectric.buildActivity(AdjustLegActivity.class, intent()).setup().get();
        idle();
        // Starting the screen again removes the partial folder and offers the download button
        // again.
        assertFalse(pack.exists());
        assertEquals(View.VISIBLE, activity.constellationDownload.getVisibility());
        // With no active network, asking for the pack shows the no-network toast instead of
        // downloading.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.tattoo_ll);
        click(R.id.tattoos_constellation);
        assertEquals(activity.getString(R.string.no_network_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tattooPacksDownloadFromTheServerAndDrawIn() throws Exception {
        // Packs are served by the local resource server, and await polls until the list reaches
        // each expected size.
        ResourceServer.start();
        click(R.id.tattoo_ll);
        RecyclerView list = activity.findViewById(R.id.muscle_list);
        click(R.id.tattoos_gorgeous);
        // The gorgeous pack brings the list to 20 items, and the constellation pack then brings it
        // to 24. Each pack's download button disappears once it is done.
        await(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(View.GONE, activity.gorgeousDownload.getVisibility());
        click(R.id.tattoos_constellation);
        await(() -> list.getAdapter().getItemCount() == 24);
        assertEquals(View.GONE, activity.constellationDownload.getVisibility());
        assertFalse(activity.constellationLoading.isStart());
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Bitmap picture = BitmapFactory.decodeFile(AssetDownloader.getConstellationDir(activity) + "/constellation_01.png");
        Bitmap result = done();
        // The centre colour of the downloaded first constellation picture must appear at the torso
        // point where tattoos are drawn.
        assertTrue(near(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2), result.getPixel(100, 150)));
    }
}

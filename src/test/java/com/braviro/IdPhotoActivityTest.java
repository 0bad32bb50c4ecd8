/*
 * Drives the ID photo activity end to end under Robolectric. Each test builds a photo stored on
 * its side with an EXIF turn, starts the activity on its path and waits for the loading view to
 * go. It then works the screen through clicks, touch drags and the save dialog, and checks the
 * bitmaps and views the activity exposes. Saved results are read back from the album folder and
 * probed at a few pixels. AppState statics carry data to and from the cut-out and beauty screens,
 * so fromBeauty is reset after every test.
 */
package com.braviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static resource.server.Downloads.await;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.image.singleselector.VideoFixtures;
import com.jalrevik.CutOutActivityTest;
import com.jalrevik.CutOutEditActivity;
import com.lorlalin.background.editor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.base.common.state.AppState;
import app.base.common.util.DimenUtils;
import app.common.base.save.SaveDialog;
import app.sticker.core.icon.DrawableSticker;
import image.beauty.com.imagebeauty.BeautyActivity;

/**
 * The ID photo screen, started as the picker starts it with a made photo: a red person-like oval
 * on white, 300×400 upright, stored on its side with the EXIF rotation that turns it up.
 */
@RunWith(RobolectricTestRunner.class)
public class IdPhotoActivityTest {
    /**
     * The oval's colour doubles as the probe for the person in results: a pixel equal to it means
     * the person shows there.
     */
    private static final int RED = 0xFFD03030;
    private ActivityController<IdPhotoActivity> controller;
    private IdPhotoActivity activity;

    @Before
    public void setUp() {
        // The activity queries MediaStore, and registering this provider under its authority gives
        // those queries an answer inside the test environment.
        Robolectric.setupContentProvider(VideoFixtures.MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // beautifies leaves this static flag true, and statics outlive a test, so it is cleared to
        // let later tests start from the same state.
        AppState.fromBeauty = false;
    }

    private IdPhotoActivity start(String path) throws Exception {
        // setup() runs create, start and resume, so the activity's loading begins here.
        controller = Robolectric.buildActivity(IdPhotoActivity.class, new Intent().putExtra("input_file_path", path)).setup();
        activity = controller.get();
        await(() -> activity.loadingView.getVisibility() == View.GONE);
        // Virtual main-looper time lets delayed posts, such as layout and panel changes, finish
        // before the test reads views.
        idle(300);
        return activity;
    }

    private IdPhotoActivity start() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(RED);
        // The oval spans x 80–220 and y 70–370, so its centre sits at 150,220;
        // opensAndSegmentsThePhoto probes at that height, 220/400 of the result.
        new Canvas(photo).drawOval(80, 70, 220, 370, paint);
        Matrix turn = new Matrix();
        // A negative angle turns counter-clockwise, so the 300×400 photo is written 400 wide and
        // 300 high; ORIENTATION_ROTATE_90 below asks a reader to turn it a quarter clockwise, back
        // upright.
        turn.setRotate(-90);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(photo, 0, 0, 300, 400, turn, false).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return start(file.getPath());
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock and runs everything due in that span, without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // The idle after each click lets the panel changes it causes settle before assertions read
        // them.
        idle(300);
    }

    /** Saves through the save dialog, as it offers (the size on the labels, PNG), and reads the file back. */
    private Bitmap save() throws Exception {
        // Clearing earlier toasts means the wait below only succeeds on the saved message from
        // this save.
        ShadowToast.reset();
        click(R.id.save_btn);
        ((SaveDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(() -> activity.getString(R.string.idphoto_saved).equals(ShadowToast.getTextOfLatestToast()));
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "cool cutout")
                .listFiles(file -> file.isFile() && file.getName().matches("IMG_\\d{8}_\\d{6}\\.png"));
        assertEquals(1, files.length);
        Bitmap picture = BitmapFactory.decodeFile(files[0].getPath());
        // Deleting the file keeps the folder at one matching file for any later save.
        files[0].delete();
        return picture;
    }

    private static void assertPicture(Bitmap picture, int width, int height, int background) {
        assertEquals(width, picture.getWidth());
        assertEquals(height, picture.getHeight());
        // The background is sampled just inside the left edge at mid-height and near the top-right
        // corner, both outside the oval; the centre must show the person, e.g. pixel 147,206 of a
        // 295×413 result.
        assertEquals(background, picture.getPixel(3, height / 2));
        assertEquals(background, picture.getPixel(width - 3, 3));
        assertEquals(RED, picture.getPixel(width / 2, height / 2));
    }

    /** The photo comes up once, segmented: the person alone, upright, on the first size; the cut-out editor gets both. */
    @Test
    public void opensAndSegmentsThePhoto() throws Exception {
        start();
        Bitmap result = activity.resultBitmap;
        // The stored file is wider than tall, so a result taller than wide shows the EXIF turn was
        // applied.
        assertTrue(result.getHeight() > result.getWidth());
        // A transparent corner shows that segmentation removed the white around the person.
        assertEquals(0, Color.alpha(result.getPixel(3, 3)));
        assertEquals(RED, result.getPixel(result.getWidth() / 2, result.getHeight() * 220 / 400));
        assertEquals(result, activity.photoPersonView.bitmap);
        // 364 equals 260 × 413 / 295: the labelled 295×413 proportions at a width of 260 dp.
        assertEquals(new RectF(0, 0, DimenUtils.dp2px(260), DimenUtils.dp2px(364)), activity.cropRect);
        assertEquals("295px", activity.borderLengthView.getBottomText());
        assertEquals("413px", activity.borderLengthView.getLeftText());
        assertFalse(AppState.loadError);
        assertTrue(CutOutEditActivity.editReady);
        // The editor receives the whole photo, white at the corner, and the cut-out, transparent
        // at the same corner.
        assertEquals(Color.WHITE, CutOutEditActivity.photoBitmap.getPixel(3, 3));
        assertEquals(0, Color.alpha(CutOutEditActivity.previewBitmap.getPixel(3, 3)));
    }

    /** A colour swatch fills the photo area behind the person, in the saved photo too. */
    @Test
    public void changesTheBackgroundColour() throws Exception {
        start();
        click(R.id.bg_color_btn);
        assertEquals(View.VISIBLE, activity.colorLayout.getVisibility());
        // This swatch is expected to paint pure red, and the saved photo's background is checked
        // for it.
        click(R.id.color_item_3);
        click(R.id.color_cancel);
        assertEquals(View.VISIBLE, activity.functionButtonLayout.getVisibility());
        assertPicture(save(), 295, 413, 0xFFFF0000);
    }

    /**
     * A wear goes on over the shoulders and stays selected through a touch beside it, so another
     * replaces it; it moves and scales; a size change keeps it.
     */
    @Test
    public void dressesInFormalWear() throws Exception {
        start();
        click(R.id.wear_btn);
        RecyclerView list = activity.wearList;
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        idle(300);
        // The mask on the item marks which wear is selected.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mask).getVisibility());
        DrawableSticker first = (DrawableSticker) activity.stickerView.getCurrentSticker();
        float[] corners = first.getCorners();
        // The assertions read corners as x,y pairs: 0 and 2 as the left and right x of the top
        // edge, 1 as the top y and 7 as the bottom y. The wear must span the full width and sit in
        // the lower half.
        assertEquals(0, corners[0], 1);
        assertEquals(activity.stickerView.getWidth(), corners[2], 1);
        assertTrue(corners[1] > activity.stickerView.getHeight() / 2f && corners[7] <= activity.stickerView.getHeight());

        // A tap at 10,10 lands above the wear, whose top is below mid-height, and must not
        // deselect it.
        drag(10, 10, 10, 10);
        assertEquals(first, activity.stickerView.getCurrentSticker());
        list.scrollToPosition(7);
        idle(100);
        list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.image).performClick();
        idle(300);
        DrawableSticker wear = (DrawableSticker) activity.stickerView.getCurrentSticker();
        assertNotEquals(first, wear);
        // The replacement keeps the same bottom edge, within a pixel.
        assertEquals(corners[7], wear.getCorners()[7], 1);

        float x = activity.stickerView.getWidth() / 2f, y = (corners[1] + corners[7]) / 2;
        // Dragging from the wear's middle up by 20 px moves it, so its top rises by 20.
        drag(x, y, x, y - 20);
        assertEquals(corners[1] - 20, wear.getCorners()[1], 1);
        float[] moved = wear.getCorners();
        // Pulling the corner at indices 6,7 outward by 20 px scales the wear instead of moving it,
        // so its top edge grows wider.
        drag(moved[6], moved[7], moved[6] + 20, moved[7] + 20);
        assertTrue(wear.getCorners()[6] - wear.getCorners()[0] > moved[6] - moved[0]);

        click(R.id.resize_btn);
        activity.findViewById(R.id.size_item_2).performClick();
        // Right after the size pick the sticker is gone; after idling, the wear is laid out again
        // on the new area.
        assertNull(activity.stickerView.getCurrentSticker());
        idle(300);
        float[] again = activity.stickerView.getCurrentSticker().getCorners();
        // The wear bitmap's pixel at 100,40 gives its colour, which the saved photo must show at
        // column 130, halfway down the re-placed wear.
        int wearColour = ((BitmapDrawable) wear.drawable).getBitmap().getPixel(100, 40);
        assertEquals(wearColour, save().getPixel(130, Math.round(again[1] + again[7]) / 2));
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        drag(activity.stickerView, fromX, fromY, toX, toY);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // The events carry times 0, 10 and 20 with one move straight to the target, so the view
        // sees the whole displacement in a single step.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** A standard size shapes the photo area and its labels, and the saved photo has its pixels. */
    @Test
    public void picksAStandardSize() throws Exception {
        start();
        click(R.id.resize_btn);
        click(R.id.size_item_4);
        // 365 dp follows from 260 × 579 / 413 ≈ 364.5, keeping the crop width at 260 dp.
        assertEquals(DimenUtils.dp2px(365), activity.photoViewLayout.getHeight());
        assertEquals(DimenUtils.dp2px(401), activity.borderLengthView.getHeight());
        assertEquals("579px", activity.borderLengthView.getLeftText());
        assertPicture(save(), 413, 579, Color.WHITE);
    }

    /** The custom size dialog starts from the labels, refuses an empty field and applies pixels as a preset does. */
    @Test
    public void entersACustomSize() throws Exception {
        start();
        click(R.id.resize_btn);
        click(R.id.size_item_custom);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText width = dialog.findViewById(R.id.width_text), height = dialog.findViewById(R.id.height_text);
        assertEquals("295", width.getText().toString());
        assertEquals("413", height.getText().toString());
        // An empty width must be refused: the dialog stays open and the label keeps 295px.
        width.setText("");
        dialog.findViewById(R.id.adjust).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("295px", activity.borderLengthView.getBottomText());

        width.setText("600");
        height.setText("800");
        dialog.findViewById(R.id.adjust).performClick();
        idle(300);
        assertFalse(dialog.isShowing());
        // 260 × 800 / 600 ≈ 346.7, which rounds to 347 dp, the height for a 600×800 size at the
        // same width.
        assertEquals(DimenUtils.dp2px(347), activity.photoViewLayout.getHeight());
        assertEquals(new RectF(0, 0, DimenUtils.dp2px(260), DimenUtils.dp2px(347)), activity.cropRect);
        assertPicture(save(), 600, 800, Color.WHITE);
    }

    /** The cut-out editor gets the photo and the person; what it saves comes back as the person. */
    @Test
    public void refinesTheCutOut() throws Exception {
        start();
        click(R.id.photo_cutout);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutOutEditActivity.class.getName(), next.getComponent().getClassName());
        // Pausing the ID screen mimics it going to the background while the started editor runs;
        // the resume below triggers the hand-back.
        controller.pause();
        CutOutEditActivity edit = Robolectric.buildActivity(CutOutEditActivity.class, next).setup().get();
        await(() -> edit.drawView.currentBitmap == CutOutEditActivity.previewBitmap && edit.loadingView.getVisibility() == View.GONE);
        int w = CutOutEditActivity.previewBitmap.getWidth(), h = CutOutEditActivity.previewBitmap.getHeight();
        // The stroke runs along the middle row from a quarter to three quarters of the width,
        // removing the person there.
        CutOutActivityTest.stroke(edit.drawViewLayout, edit.drawView, w / 4, h / 2, w * 3 / 4, h / 2);
        edit.findViewById(R.id.save_btn).performClick();
        await(edit::isFinishing);

        controller.resume();
        // The result is indexed with the preview's size: the middle is now transparent, while a
        // quarter of the way down, inside the oval, is still red.
        assertEquals(0, Color.alpha(activity.resultBitmap.getPixel(w / 2, h / 2)));
        assertEquals(RED, activity.resultBitmap.getPixel(w / 2, h / 4));
        assertEquals(activity.resultBitmap, activity.photoPersonView.bitmap);
        // The temporary file the editor wrote is consumed and removed on resume.
        assertFalse(new File(activity.getFilesDir(), "cutout_temp.png").exists());
    }

    /** The beauty screen gets the person; what it hands back becomes the person, and back then leaves at once. */
    @Test
    public void beautifies() throws Exception {
        start();
        click(R.id.beauty_btn);
        assertTrue(AppState.fromBeauty);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeautyActivity.class.getName(), next.getComponent().getClassName());
        // The beauty screen's source matches the person at the sampled corner.
        assertEquals(activity.resultBitmap.getPixel(3, 3), BeautyActivity.sourceBitmap.getPixel(3, 3));
        controller.pause();
        BeautyActivity beauty = Robolectric.buildActivity(BeautyActivity.class, next).setup().get();
        // Painting the beauty bitmap blue makes its hand-back recognisable.
        beauty.currentBitmap.eraseColor(Color.BLUE);
        beauty.findViewById(R.id.cutbg_save).performClick();
        await(beauty::isFinishing);

        controller.resume();
        assertEquals(Color.BLUE, activity.resultBitmap.getPixel(3, 3));
        assertEquals(activity.resultBitmap, activity.photoPersonView.bitmap);
        click(R.id.back_btn);
        assertTrue(activity.isFinishing());
    }

    /**
     * The head and shoulder guide lies over the photo on screen, and stays out of the saved photo;
     * a finger moves the person under it.
     */
    @Test
    public void guidesTheHeadAndShoulders() throws Exception {
        start();
        PersonAssistView guide = activity.personAssistView;
        Bitmap screen = Bitmap.createBitmap(guide.getWidth(), guide.getHeight(), Bitmap.Config.ARGB_8888);
        guide.draw(new Canvas(screen));
        int line = DimenUtils.dp2px(40);
        // The guide line is drawn at half alpha (128, with a tolerance of 2) at 40 dp; 4 dp lower
        // is clear, and a second line lies 70 dp above the bottom.
        assertEquals(128, Color.alpha(screen.getPixel(3, line)), 2);
        assertEquals(0, Color.alpha(screen.getPixel(3, line + DimenUtils.dp2px(4))));
        assertEquals(128, Color.alpha(screen.getPixel(3, guide.getHeight() - DimenUtils.dp2px(70))), 2);

        Bitmap picture = save();
        // The guide line's row is scaled to the 413 px saved height, and it stays white there, so
        // the guide is not in the file.
        assertEquals(Color.WHITE, picture.getPixel(3, 413 * line / guide.getHeight()));
        idle(100);
        // The guide is visible once the save has completed.
        assertEquals(View.VISIBLE, guide.getVisibility());

        float[] centre = {0, 0};
        // Mapping the origin through the person's matrix gives its current offset, and the 40 px
        // drag must move it down by more than 20.
        activity.photoPersonView.matrix.mapPoints(centre);
        drag(activity.photoPersonView, 100, 100, 100, 140);
        float[] moved = {0, 0};
        activity.photoPersonView.matrix.mapPoints(moved);
        assertTrue(moved[1] > centre[1] + 20);
    }

    /** Back closes an open panel, then asks before leaving; a photo that can't load leaves at once. */
    @Test
    public void leaves() throws Exception {
        start();
        click(R.id.resize_btn);
        click(R.id.back_btn);
        // The first back closes the open size panel instead of leaving.
        assertEquals(View.GONE, activity.sizeLayout.getVisibility());
        click(R.id.back_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());

        // Starting again on a file that does not exist takes the failure path.
        start(new File(activity.getCacheDir(), "missing.png").getPath());
        assertTrue(AppState.loadError);
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // With nothing loaded, back finishes without the exit dialog.
        click(R.id.back_btn);
        assertTrue(activity.isFinishing());
    }
}

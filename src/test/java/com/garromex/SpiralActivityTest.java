/*
 * Tests the spiral screen, which opens from a photo path, cuts the person out, and layers the
 * spiral's back half behind the person and its front half over them. start() writes a 300×400
 * white photo with an oval, launches the activity with its path, and waits until loading has
 * ended. The tests then use the thumbnail grid, the store broadcast, the adjust bars, the cut-out
 * editor and the save flow. They check pixels of the activity's bitmaps and of the saved PNG.
 * Saving writes into the public DCIM folder, and saved() expects exactly one matching file there.
 */
package com.garromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static resource.server.Downloads.await;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.image.singleselector.VideoFixtures;
import com.jalrevik.CutOutActivityTest;
import com.jalrevik.CutOutEditActivity;
import com.lorlalin.background.editor.R;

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

import app.base.common.AppUtils;
import app.common.base.save.SaveDialog;
import resource.server.ResourceServer;

/**
 * The spiral screen, started with a made photo (a red person-like oval on white, 300×400) as the
 * picker starts it, its spirals served by the resource server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SpiralActivityTest {
    /**
     * The oval's colour. Points inside the oval must read exactly this value wherever the person
     * layer shows.
     */
    private static final int RED = 0xFFD03030;
    /**
     * Kept so a test can pause and resume the activity around another activity.
     */
    private ActivityController<SpiralActivity> controller;
    private SpiralActivity activity;
    private File ext;

    @Before
    public void setUp() throws Exception {
        ResourceServer.start();
        ext = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    private SpiralActivity start(String path) throws Exception {
        // The photo reaches the activity only through the "input_file_path" extra. After setup the
        // method waits for the loading image to hide, then runs another 500 ms of main looper
        // time.
        controller = Robolectric.buildActivity(SpiralActivity.class, new Intent().putExtra("input_file_path", path)).setup();
        activity = controller.get();
        await(() -> activity.loadingImage.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    private SpiralActivity start() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(RED);
        // The oval spans x 80 to 220 and y 70 to 370, centred at (150, 220). So (5, 5) and (40,
        // 250) lie outside it, and (150, 220), (150, 100) and (150, 250) lie inside it.
        new Canvas(photo).drawOval(80, 70, 220, 370, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return start(file.getPath());
    }

    private void clickThumb(int position) throws InterruptedException {
        RecyclerView grid = activity.resourceRecycler;
        // The grid may still be loading or binding, so the method waits for the row to exist
        // before clicking its item view.
        await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int alpha(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }

    private static File saved() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "cool cutout")
                .listFiles(file -> file.isFile() && file.getName().matches("IMG_\\d{8}_\\d{6}\\.png"));
        // Exactly one file is required. The save test deletes its first file before saving again
        // for this reason.
        assertEquals(1, files.length);
        return files[0];
    }

    /** Opens the photo, cuts the person out for the top layer and hands both to the cut-out editor. */
    @Test
    public void opensAndSegmentsThePhoto() throws Exception {
        start();
        // Outside the oval the cut-out is transparent, and inside it keeps the photo's colour.
        assertEquals(0, alpha(activity.resultBitmap, 5, 5));
        assertEquals(RED, activity.resultBitmap.getPixel(150, 220));
        assertEquals(activity.resultBitmap, ((BitmapDrawable) activity.frontImage.getDrawable()).getBitmap());
        assertEquals(activity.sourceBitmap, ((BitmapDrawable) activity.backImage.getDrawable()).getBitmap());
        // The image rect keeps the photo's 3:4 shape, within 0.01.
        assertEquals(300f / 400f, activity.imageRect.width() / activity.imageRect.height(), 0.01f);
        assertEquals(activity.backBitmap, activity.backView.spiralBitmap);
        assertEquals(activity.frontBitmap, activity.frontView.spiralBitmap);
        // The activity also prepares the cut-out editor's static input: the full photo and a
        // preview that is transparent outside the person.
        assertTrue(CutOutEditActivity.editReady);
        assertEquals(Color.WHITE, CutOutEditActivity.photoBitmap.getPixel(5, 5));
        assertEquals(0, alpha(CutOutEditActivity.previewBitmap, 5, 5));
    }

    /**
     * Loads the catalogue, downloads a spiral picked in the grid and saves the photo with it: its
     * front half over the person, its back half behind. Told to remember the choice in the save
     * dialog, the next save asks no more.
     */
    @Test
    public void appliesADownloadedSpiralAndSavesIt() throws Exception {
        // Registers a media store provider so the save can write its entry.
        Robolectric.setupContentProvider(VideoFixtures.MediaStoreProvider.class, MediaStore.AUTHORITY);
        start();
        // Ten thumbnails and a visible grid mean the catalogue has loaded. Its config is then
        // cached as cutbg_res_cfg.txt.
        await(() -> activity.thumbPaths.size() == 10 && activity.resourceRecycler.getVisibility() == View.VISIBLE);
        assertTrue(new File(ext, "cutbg_res_cfg.txt").exists());
        clickThumb(1);
        await(() -> activity.selectedIndex == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Bitmap back = BitmapFactory.decodeFile(new File(ext, "spiral_res/spiral_01/spiral_01_back.png").getPath());
        // The reference colour is read from the downloaded back image, at a point the back view
        // must show unchanged.
        int spiral = back.getPixel(180, 240);
        assertEquals(spiral, activity.backView.spiralBitmap.getPixel(180, 240));
        assertEquals(160, activity.frontView.spiralBitmap.getHeight());

        activity.findViewById(R.id.save_btn).performClick();
        SaveDialog dialog = (SaveDialog) ShadowDialog.getLatestDialog();
        // Checking "remember" before confirming saves the choice in the default preferences, so
        // the next save skips the dialog.
        dialog.findViewById(R.id.save_remember).performClick();
        dialog.confirmButton.performClick();
        await(() -> activity.getString(R.string.spiral_saved).equals(ShadowToast.getTextOfLatestToast()));
        File file = saved();
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        assertEquals(300, picture.getWidth());
        assertEquals(400, picture.getHeight());
        // At (150, 100), inside the oval, the spiral still shows, so the front half is drawn over
        // the person there. At (150, 250) the person shows. At (40, 250), outside the oval, the
        // back half shows.
        assertEquals(spiral, picture.getPixel(150, 100));
        assertEquals(RED, picture.getPixel(150, 250));
        assertEquals(spiral, picture.getPixel(40, 250));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("spiral_save_dialog_need_show", true));

        // The first file is deleted so saved() can find exactly one file again after the second
        // save.
        file.delete();
        ShadowToast.reset();
        activity.findViewById(R.id.save_btn).performClick();
        // The latest dialog is not a save dialog, so the second save ran without asking.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SaveDialog);
        await(() -> activity.getString(R.string.spiral_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(saved());
    }

    /** Slot 0 opens the store; its picks take slot 1, the last one replacing the one before. */
    @Test
    public void takesASpiralFromTheStore() throws Exception {
        start();
        await(() -> activity.thumbPaths.size() == 10);
        clickThumb(0);
        // Slot 0 does not select a spiral. It starts the store activity.
        assertEquals(SpiralStoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        File res = new File(ext, "store");
        AppUtils.unzip(new File(ResourceServer.FILES, "spiral/res/spiral_03.zip").getPath(), res.getPath());
        // Builds the broadcast that the store sends after a pick, with paths to files unzipped
        // from the server's spiral_03 archive.
        Intent pick = new Intent("click_spiral_store_item").setPackage(activity.getPackageName())
                .putExtra("spiral_store_thumb_path", "thumb.png")
                .putExtra("spiral_store_back_path", new File(res, "spiral_03_back.png").getPath())
                .putExtra("spiral_store_front_path", new File(res, "spiral_03_front.png").getPath());
        activity.sendBroadcast(pick);
        shadowOf(Looper.getMainLooper()).idle();
        // The first pick is inserted at index 1, which grows the list from 10 to 11 and selects
        // it.
        assertEquals(11, activity.thumbPaths.size());
        assertEquals("thumb.png", activity.thumbPaths.get(1));
        assertEquals(1, activity.selectedIndex);
        assertEquals(160, activity.frontView.spiralBitmap.getHeight());

        // A second pick replaces slot 1, so the size stays 11. With an empty front path, the front
        // view holds a 480-high bitmap that is transparent at (180, 80) instead of the 160-high
        // front image.
        activity.sendBroadcast(pick.putExtra("spiral_store_front_path", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, activity.thumbPaths.size());
        assertEquals(480, activity.frontView.spiralBitmap.getHeight());
        assertEquals(0, alpha(activity.frontView.spiralBitmap, 180, 80));
    }

    /** Hue turns both spiral halves round all three colour axes; saturation greys the person alone. */
    @Test
    public void recoloursTheSpiralAndThePerson() throws Exception {
        start();
        activity.findViewById(R.id.btn_adjust).performClick();
        assertEquals(View.VISIBLE, activity.adjustLayout.getVisibility());
        int before = activity.backBitmap.getPixel(activity.backBitmap.getWidth() / 2, activity.backBitmap.getHeight() / 2);
        // Hue 120 changes both the red and the blue of the back's centre pixel. The front view
        // gets a new bitmap rather than a change to the original frontBitmap.
        activity.hueSeekBar.setProgress(120);
        int after = activity.backView.spiralBitmap.getPixel(activity.backBitmap.getWidth() / 2, activity.backBitmap.getHeight() / 2);
        assertNotEquals(Color.red(before), Color.red(after));
        assertNotEquals(Color.blue(before), Color.blue(after));
        assertNotEquals(activity.frontBitmap, activity.frontView.spiralBitmap);

        // Saturation 0 makes the person's pixel grey, with red, green and blue all equal. The
        // spiral pixel keeps its hue-shifted value.
        activity.saturationSeekBar.setProgress(0);
        int person = ((BitmapDrawable) activity.frontImage.getDrawable()).getBitmap().getPixel(150, 220);
        assertEquals(Color.red(person), Color.green(person));
        assertEquals(Color.red(person), Color.blue(person));
        assertEquals(after, activity.backView.spiralBitmap.getPixel(activity.backBitmap.getWidth() / 2, activity.backBitmap.getHeight() / 2));
    }

    /** The cut-out editor opens on the person; what it saves comes back as the person layer. */
    @Test
    public void refinesThePersonInTheCutOutEditor() throws Exception {
        start();
        activity.findViewById(R.id.btn_cutout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The spiral activity is paused while the cut-out editor runs, and resumed afterwards so
        // it picks up the editor's result.
        controller.pause();
        CutOutEditActivity edit = Robolectric.buildActivity(CutOutEditActivity.class, next).setup().get();
        await(() -> edit.drawView.currentBitmap == CutOutEditActivity.previewBitmap && edit.loadingView.getVisibility() == View.GONE);
        // The horizontal stroke at y = 250 crosses the oval from x 100 to 200. After saving, (150,
        // 250) is transparent while (150, 120) stays opaque.
        CutOutActivityTest.stroke(edit.drawViewLayout, edit.drawView, 100, 250, 200, 250);
        edit.findViewById(R.id.save_btn).performClick();
        await(edit::isFinishing);

        controller.resume();
        assertEquals(0, alpha(activity.resultBitmap, 150, 250));
        assertEquals(255, alpha(activity.resultBitmap, 150, 120));
        assertEquals(activity.resultBitmap, ((BitmapDrawable) activity.frontImage.getDrawable()).getBitmap());
        // The temporary cut-out file is removed once the result is read back.
        assertFalse(new File(activity.getFilesDir(), "cutout_temp.png").exists());
    }

    /** Back closes the adjust panel first, then asks before leaving; a photo that can't load leaves at once. */
    @Test
    public void leaves() throws Exception {
        start();
        activity.findViewById(R.id.btn_adjust).performClick();
        // With the adjust panel open, the first back only closes it. The second back shows the
        // exit dialog.
        activity.findViewById(R.id.back_btn).performClick();
        assertEquals(View.GONE, activity.adjustLayout.getVisibility());
        activity.findViewById(R.id.back_btn).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());

        // A photo that cannot be loaded shows the error toast, and back then finishes at once
        // without a dialog.
        start(new File(ext, "missing.png").getPath());
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Tests ScenesActivity from a photo it builds, passed by path as input_file_path. It covers the
 * cut-out, the subject's placement, saving with and without the dialog, sharing, switching scenes,
 * the refined cut-out coming back, and leaving. The qualifiers fix the screen at 360×760 dp at
 * xhdpi, twice that in pixels, so scene layout lands on exact pixels. ResourceServer provides
 * downloadable scenes, and a MediaStore provider is registered so the album save resolves under
 * Robolectric. Because the cut-out, downloads and saves finish off the main thread, tests wait for
 * their results with await.
 */
package com.dalvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static resource.server.Downloads.await;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ShareActivity;
import com.editor.bg.sticker.StickerView;
import com.image.singleselector.VideoFixtures;
import com.jalrevik.CutOutEditActivity;
import com.lorlalin.background.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.common.base.save.SaveDialog;
import resource.server.ResourceServer;

/**
 * The scenes screen, started as the photo picker starts it, with a made photo: a red subject
 * (50..150, 30..270) on a white 200×300 background. On this 720×1520 px screen the bundled scene
 * fills 720×960 px, so the saved picture's pixels are those of the scene's back picture: the
 * placement rectangle is 180..540 × 240..720 and the front band spans rows 400..560.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class ScenesActivityTest {
    /**
     * RED fills the subject. BACK and FRONT are the colours the saved scene shows for its back
     * picture and its front band. BLUE fills the refined cut-out handed back from the cut-out
     * editor.
     */
    private static final int RED = 0xFFD03030, BACK = 0xFF3C8C5A, FRONT = 0xFF8A5A2E, BLUE = 0xFF3050D0;
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<ScenesActivity> controller;
    private ScenesActivity activity;

    @Before
    public void setUp() throws Exception {
        ResourceServer.start();
        // Binds VideoFixtures.MediaStoreProvider to the MediaStore authority, so the app's
        // MediaStore calls reach it.
        Robolectric.setupContentProvider(VideoFixtures.MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private static void write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so RED survives exactly for the
            // equality checks.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens the screen with the photo and waits for the cut-out, then draws it, which places the subject. */
    private void start() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(RED);
        new Canvas(photo).drawRect(50, 30, 150, 270, paint);
        File file = new File(context.getCacheDir(), "photo.png");
        write(photo, file);
        controller = Robolectric.buildActivity(ScenesActivity.class, new Intent(context, ScenesActivity.class).putExtra("input_file_path", file.getPath()));
        activity = controller.setup().get();
        // The cut-out is posted to the view model's live data from background work, so the test
        // waits for it.
        await(() -> activity.viewModel.bitmapLiveData.getValue() != null);
        draw();
    }

    private Bitmap draw() {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, 720×1520 under this configuration.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private Intent awaitStarted() throws InterruptedException {
        // Peeking does not consume the intent, so the await can poll. The get then consumes it for
        // the caller.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Sends down, one move and up at 0, 10 and 20 ms. With equal start and end points this is a
     * tap.
     */
    private void touch(StickerView view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private void clickThumb(int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rv_thumbnail);
        // The list binds holders on layout, so the holder can be null until then.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item).performClick();
    }

    @Test
    public void opensWithTheSubjectCutOutInTheBundledScene() throws Exception {
        start();
        Bitmap cutout = activity.viewModel.bitmapLiveData.getValue();
        // Pixel (10, 10) lies in the white background, outside the red rectangle 50..150 ×
        // 30..270, and must be fully transparent. Pixel (100, 150) is inside the rectangle and
        // stays red.
        assertEquals(0, Color.alpha(cutout.getPixel(10, 10)));
        assertEquals(RED, cutout.getPixel(100, 150));
        // The scenes screen fills CutOutEditActivity's static fields: the 200-wide photo, the
        // preview and the ready flag.
        assertEquals(200, CutOutEditActivity.photoBitmap.getWidth());
        assertEquals(RED, CutOutEditActivity.previewBitmap.getPixel(100, 150));
        assertTrue(CutOutEditActivity.editReady);
        // Corners are x, y pairs. Pairs 0 and 3 are taken as opposite corners, so their mean is
        // the centre. That gives x 360, the middle of 180..540, and y 480 below lastRect.top, the
        // middle of 240..720. The width is 360.
        float[] corners = activity.fragment.stickerView.getCurrentSticker().getCorners();
        float top = activity.fragment.lastRect.top;
        assertEquals(360, (corners[0] + corners[6]) / 2, 1);
        assertEquals(480, (corners[1] + corners[7]) / 2 - top, 1);
        assertEquals(360, corners[2] - corners[0], 1);
    }

    @Test
    public void savesTheSceneAndSharesIt() throws Exception {
        start();
        activity.findViewById(R.id.btn_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog saves, and ShareActivity is started once the save ends.
        dialog.findViewById(R.id.save_confirm).performClick();
        Intent share = awaitStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("extra_output");
        // The name is IMG_ followed by an eight-digit and a six-digit stamp, with .png as the
        // dialog's default format.
        assertTrue(path, path.matches(".*/DCIM/cool cutout/IMG_\\d{8}_\\d{6}\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(720, saved.getWidth());
        assertEquals(960, saved.getHeight());
        // The 200×300 cut-out scaled to width 360 is 1.8 times larger, 540 high, centred on row
        // 480, so it spans rows 210..750. Red covers columns 270..450 there. Column 100 lies
        // outside the placement, and column 220 lies in the cut-out's transparent part, so both
        // show BACK. Row 480 lies in the front band, which covers the subject.
        assertEquals(BACK, saved.getPixel(100, 300));
        assertEquals(BACK, saved.getPixel(220, 330));
        assertEquals(RED, saved.getPixel(360, 330));
        assertEquals(FRONT, saved.getPixel(360, 480));
        // The subject's bottom edge: the sticker spans rows 210..750, the red 10 % to 90 % of it.
        assertEquals(RED, saved.getPixel(360, 690));
        assertEquals(BACK, saved.getPixel(360, 702));
        // No border or icons: the scale icon would sit at the sticker's corner.
        assertEquals(BACK, saved.getPixel(540, 750));
        // The dialog asks again, as its box to remember was left unticked.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("scenes_save_dialog_need_show", true));

        // The device's shared storage, which the file provider hands out, holds the album.
        ShadowEnvironment.setExternalStorageDirectory(new File(path).getParentFile().getParentFile().getParentFile().toPath());
        // ShareActivity opens with the same intent. Row 480, the centre of the 960-high picture,
        // falls in the front band.
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) shareActivity.findViewById(R.id.share_image)).getDrawable()).getBitmap();
        assertEquals(FRONT, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        shareActivity.findViewById(R.id.share_btn).performClick();
        // Share starts a chooser, and the ACTION_SEND it wraps rides in EXTRA_INTENT.
        Intent send = shadowOf(shareActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lorlalin.background.editor.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(new File(path).getName()));
    }

    @Test
    public void aRememberedSizeAndFormatSaveWithoutTheDialog() throws Exception {
        // With the dialog switched off, the remembered "Normal" quality applies. The check below
        // expects a JPEG at half size, 360×480.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("scenes_save_dialog_need_show", false)
                .putString("scenes_save_quality_without_show_save_dialog", "Normal").apply();
        start();
        activity.findViewById(R.id.btn_save).performClick();
        String path = awaitStarted().getStringExtra("extra_output");
        // No SaveDialog was shown at any point, not only as the latest dialog.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof SaveDialog));
        assertTrue(path, path.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(360, saved.getWidth());
        assertEquals(480, saved.getHeight());
    }

    @Test
    public void movesScalesFlipsAndCommitsTheSubject() throws Exception {
        start();
        StickerView view = activity.fragment.stickerView;
        float[] c = view.getCurrentSticker().getCorners();
        // A drag from the sticker's centre moves it by 30, 40, so corner 0 shifts by the same
        // within half a pixel.
        touch(view, (c[0] + c[6]) / 2, (c[1] + c[7]) / 2, (c[0] + c[6]) / 2 + 30, (c[1] + c[7]) / 2 + 40);
        float[] moved = view.getCurrentSticker().getCorners();
        assertEquals(c[0] + 30, moved[0], 0.5f);
        assertEquals(c[1] + 40, moved[1], 0.5f);

        float cx = (moved[0] + moved[6]) / 2, cy = (moved[1] + moved[7]) / 2;
        // Drags the corner at pair 3 along its diagonal to 1.5 times its distance from the centre.
        // Width grows by 1.5 while the centre stays put.
        touch(view, moved[6], moved[7], cx + (moved[6] - cx) * 1.5f, cy + (moved[7] - cy) * 1.5f);
        float[] scaled = view.getCurrentSticker().getCorners();
        assertEquals((moved[2] - moved[0]) * 1.5f, scaled[2] - scaled[0], 1);
        assertEquals(cx, (scaled[0] + scaled[6]) / 2, 0.5f);

        // A tap on the corner at pair 1 leaves a negative x scale in the sticker's matrix, that
        // is, a mirror.
        touch(view, scaled[2], scaled[3], scaled[2], scaled[3]);
        float[] values = new float[9];
        view.getCurrentSticker().matrix.getValues(values);
        assertTrue(values[Matrix.MSCALE_X] < 0);

        float[] flipped = view.getCurrentSticker().getCorners();
        // A tap on the corner at pair 0, taken after the mirror, leaves no current sticker.
        touch(view, flipped[0], flipped[1], flipped[0], flipped[1]);
        assertNull(view.getCurrentSticker());
    }

    @Test
    public void choosesADownloadedSceneAndTheBundledOneAgain() throws Exception {
        start();
        // Scene 1 is not on disk, so choosing it downloads it while a dialog shows. The dialog is
        // dismissed once sceneIndex becomes 1.
        clickThumb(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        await(() -> activity.fragment.scenesView.scenes.sceneIndex == 1);
        assertFalse(dialog.isShowing());
        File folder = new File(context.getExternalFilesDir(null), "PhotoEditor/scenes/02");
        // The zip unpacks into three files under scenes/02, and the zip itself is removed.
        assertEquals(3, folder.list().length);
        assertFalse(new File(folder.getParent(), "02.zip").exists());
        // This scene's own back picture and config replace the bundled ones. After a redraw the
        // subject is still 360 wide.
        assertEquals(360, activity.fragment.scenesView.scenes.backBitmap.getWidth());
        assertEquals(90, activity.fragment.scenesView.scenes.config.x);
        assertEquals(240, activity.fragment.scenesView.scenes.config.height);
        assertEquals(1, activity.selectedIndex);
        draw();
        float[] c = activity.fragment.stickerView.getCurrentSticker().getCorners();
        assertEquals(360, c[2] - c[0], 1);

        // The bundled scene switches back at once, with no await, and its back picture is 720 wide
        // again.
        clickThumb(0);
        assertEquals(0, activity.fragment.scenesView.scenes.sceneIndex);
        assertEquals(720, activity.fragment.scenesView.scenes.backBitmap.getWidth());
        clickThumb(1);
        await(() -> activity.fragment.scenesView.scenes.sceneIndex == 1);
        // Scene 1 is on disk now, so choosing it again shows no new dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // With no active network, scene 2 is not fetched. A toast says so, and no download dialog
        // opens.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickThumb(2);
        assertEquals(context.getString(R.string.no_network_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theRefinedCutOutComesBackFromTheCutOutEditor() throws Exception {
        start();
        activity.findViewById(R.id.btn_cutout).performClick();
        // The cut-out button opens CutOutEditActivity.
        assertEquals(CutOutEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap refined = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        refined.eraseColor(BLUE);
        // cutout_temp.png in the files directory holds the refined cut-out. Pausing and resuming
        // makes the screen load it into its live data and the editor's preview.
        write(refined, new File(context.getFilesDir(), "cutout_temp.png"));
        controller.pause().resume();
        await(() -> activity.viewModel.bitmapLiveData.getValue().getPixel(10, 10) == BLUE);
        assertEquals(BLUE, CutOutEditActivity.previewBitmap.getPixel(10, 10));
    }

    @Test
    public void leavesAfterAskingOrOnTheFinishBroadcast() throws Exception {
        start();
        activity.findViewById(R.id.btn_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel keeps the screen open, and exit from a second dialog finishes it.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());

        // A fresh screen, which the finish broadcast, limited to this package, closes.
        start();
        activity.sendBroadcast(new Intent("receiver_finish").setPackage(context.getPackageName()));
        await(activity::isFinishing);
    }

    @Test
    public void withoutAReadablePhotoItReportsAnError() throws Exception {
        // With no path extra the screen finishes at once and shows the error toast.
        activity = Robolectric.buildActivity(ScenesActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());

        Intent intent = new Intent(context, ScenesActivity.class).putExtra("input_file_path", new File(context.getCacheDir(), "none.png").getPath());
        // Reset so the await below can tell a new toast from the one already shown.
        ShadowToast.reset();
        // A path to a missing file fails while loading, so the error toast appears later.
        activity = Robolectric.buildActivity(ScenesActivity.class, intent).setup().get();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Exercises the photo editor activity through its own controls. Helpers from Editor open a photo,
 * click, drag on views and save, and assertQuarters compares the saved image with the four
 * QUARTERS colours in an expected arrangement. The screens the editor starts are not run: their
 * results are planted as files or preference paths, and then onResume makes the editor take them.
 * Saves are checked both as decoded bitmaps and through the inserts the content resolver recorded.
 */
package com.brinelin.imageeditlibrary.editimage;

import static com.brinelin.imageeditlibrary.editimage.Editor.QUARTERS;
import static com.brinelin.imageeditlibrary.editimage.Editor.assertQuarters;
import static com.brinelin.imageeditlibrary.editimage.Editor.click;
import static com.brinelin.imageeditlibrary.editimage.Editor.drag;
import static com.brinelin.imageeditlibrary.editimage.Editor.idle;
import static com.brinelin.imageeditlibrary.editimage.Editor.near;
import static com.brinelin.imageeditlibrary.editimage.Editor.pick;
import static com.brinelin.imageeditlibrary.editimage.Editor.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.adjust.AdjustPhotoActivity;
import com.bramerel.cropandrotate.CropAndRotateActivity;
import com.example.doodle.MappingActivity;
import com.example.effectlibrary.VagueActivity;
import com.jalrevik.CutOutEditActivity;
import com.lorlalin.background.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.base.common.state.AppState;
import app.base.common.util.DimenUtils;
import app.common.base.save.SaveDialog;

/** The editor's own jobs: open, the menu's tools, apply and cancel, compare, reset, save, leave. */
@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {
    /**
     * The expectations read QUARTERS as top-left, top-right, bottom-left, bottom-right. A quarter
     * turn clockwise moves the bottom-left to top-left, the top-left to top-right, the
     * bottom-right to bottom-left and the top-right to bottom-right, which gives this order.
     */
    private static final int[] TURNED = {QUARTERS[2], QUARTERS[0], QUARTERS[3], QUARTERS[1]};

    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        // Only every second pixel of every second row is sampled, so a count stands for about four
        // times as many pixels.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                n += near(color, bitmap.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    private static Bitmap shown(EditImageActivity editor) {
        // This is the bitmap behind the main image view, used to tell the working bitmap from the
        // compare preview.
        return ((BitmapDrawable) editor.mainImage.getDrawable()).getBitmap();
    }

    private static void turn(EditImageActivity editor) {
        click(editor, R.id.btn_rotate);
        click(editor, R.id.rotate_cw);
        // Commit applies the turn; exiting instead drops it, as cancellingAToolLeavesThePhoto
        // shows.
        click(editor, R.id.btn_commit);
    }

    @Test
    public void opensThePhotoAndSavesItAtItsSizeIntoTheAlbum() throws Exception {
        EditImageActivity editor = Editor.open();
        assertEquals(400, editor.originalWidth);
        // The very same object is shown while nothing is being compared.
        assertSame(editor.mainBitmap, shown(editor));
        Bitmap saved = save(editor);
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        assertQuarters(QUARTERS, saved);
        // The first insert is this save's album entry: its name carries a date and time stamp, and
        // its relative path names the album folder.
        ContentValues values = shadowOf(editor.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("IMG_\\d{8}_\\d{6}\\.png"));
        assertEquals("DCIM/cool cutout", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // Saving ends the editor.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aPhotoTurnedByItsExifOpensAndSavesUpright() throws Exception {
        File jpeg = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "turned.jpg");
        // The same photo is re-encoded as JPEG, a format whose EXIF tag ExifInterface can write.
        Editor.write(android.graphics.BitmapFactory.decodeFile(Editor.photo().getPath()), jpeg);
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        EditImageActivity editor = Editor.open(new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class).putExtra("file_path", jpeg.getPath()));
        // The EXIF quarter turn swaps the 400×300 photo to 300×400 on open.
        assertEquals(300, editor.originalWidth);
        assertEquals(400, editor.originalHeight);
        Bitmap saved = save(editor);
        assertEquals(300, saved.getWidth());
        assertQuarters(TURNED, saved);
    }

    @Test
    public void aSizeAndFormatKeptInTheDialogSaveWithoutIt() throws Exception {
        EditImageActivity editor = Editor.open();
        click(editor, R.id.save_btn);
        SaveDialog dialog = (SaveDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.save_jpg).performClick();
        // Remember keeps the format, so the next editor saves without asking.
        dialog.findViewById(R.id.save_remember).performClick();
        click(dialog.okButton);
        editor = Editor.open();
        // Only dialogs shown after this count are checked, so the first editor's SaveDialog is
        // ignored.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Bitmap saved = save(editor);
        assertQuarters(QUARTERS, saved);
        for (int i = dialogs; i < ShadowDialog.getShownDialogs().size(); i++) {
            assertFalse(ShadowDialog.getShownDialogs().get(i).isShowing() && ShadowDialog.getShownDialogs().get(i) instanceof SaveDialog);
        }
        // Insert 1 is the second save, made in the remembered JPEG format.
        assertTrue(shadowOf(editor.getContentResolver()).getInsertStatements().get(1).getContentValues()
                .getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".jpg"));
    }

    @Test
    public void opensAPhotoAnotherAppSends() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Editor.photo()));
        EditImageActivity editor = Editor.open(send);
        // A photo arriving through ACTION_SEND is not marked as opened from the app, and its
        // output path is fixed in the album as a timestamped JPEG.
        assertFalse(editor.isOpenedFromApp);
        assertTrue(editor.outputPath, editor.outputPath.matches(".*/DCIM/cool cutout/IMG_\\d{8}_\\d{6}\\.jpg"));
        assertQuarters(QUARTERS, save(editor));
    }

    @Test
    public void rotatesAQuarterTurnAndFlips() throws Exception {
        EditImageActivity editor = Editor.open();
        click(editor, R.id.btn_rotate);
        assertEquals(View.VISIBLE, editor.rotatePanel.getVisibility());
        click(editor, R.id.horizontal_mirror);
        click(editor, R.id.rotate_cw);
        click(editor, R.id.btn_commit);
        assertEquals(0, editor.currentMode);
        Bitmap saved = save(editor);
        // Width × 4 equals height × 3 within 8, so the 400×300 photo is now about 300×400.
        assertEquals(saved.getWidth() * 4, saved.getHeight() * 3, 8);
        // The mirror first swaps left and right, then the clockwise turn follows: e.g. the
        // top-left ends up with QUARTERS[3], the original bottom-right.
        assertQuarters(new int[]{QUARTERS[3], QUARTERS[1], QUARTERS[2], QUARTERS[0]}, saved);
    }

    @Test
    public void cancellingAToolLeavesThePhoto() throws Exception {
        EditImageActivity editor = Editor.open();
        click(editor, R.id.btn_rotate);
        click(editor, R.id.rotate_cw);
        // Exit drops the pending turn, returns to mode 0 and hides the tool's bottom buttons.
        click(editor, R.id.btn_exit);
        assertEquals(0, editor.currentMode);
        assertEquals(View.GONE, editor.bottomBtnLayout.getVisibility());
        assertQuarters(QUARTERS, save(editor));
    }

    @Test
    public void mirrorsTheLeftHalf() throws Exception {
        EditImageActivity editor = Editor.open();
        click(editor, R.id.btn_mirror);
        assertEquals(14, editor.currentMode);
        click(editor, R.id.mirror_two);
        click(editor, R.id.btn_commit);
        assertEquals(View.VISIBLE, editor.mainImage.getVisibility());
        // The left half is copied onto the right, so both top quarters show QUARTERS[0] and both
        // bottom ones QUARTERS[2].
        assertQuarters(new int[]{QUARTERS[0], QUARTERS[0], QUARTERS[2], QUARTERS[2]}, save(editor));
    }

    @Test
    public void addsATextSticker() throws Exception {
        EditImageActivity editor = Editor.open();
        click(editor, R.id.btn_text);
        // The text button adds one sticker at once and opens its edit layout.
        assertEquals(1, editor.textStickers.size());
        assertEquals(View.VISIBLE, editor.textStickerEditLayout.rootView.getVisibility());
        editor.textStickerEditLayout.contentEditText.setText("Hello");
        click(editor.textStickerEditLayout.confirmView);
        assertEquals("Hello", editor.textStickers.get(0).getText());
        Bitmap saved = save(editor);
        // More than 100 sampled white pixels show the text was drawn into the saved image.
        assertTrue(count(saved, Color.WHITE) > 100);
    }

    @Test
    public void writesOnTheTextLayerInAColour() throws Exception {
        EditImageActivity editor = Editor.open();
        // A touch on the text layer opens the text tool as mode 5, with the bottom gallery on the
        // same page.
        drag(editor.textStickerPanel, 160, 150, 0, 0);
        assertEquals(5, editor.currentMode);
        assertEquals(5, editor.bottomGallery.getCurrentItem());
        editor.addTextFragment.textInput.setText("Hi there");
        click(editor.addTextFragment.colorButton);
        pick(editor.addTextFragment.colorRecyclerView, 9);
        click(editor.addTextFragment.fontButton);
        pick(editor.addTextFragment.fontRecyclerView, 1);
        // Font position 1 is expected to be serif.
        assertEquals("serif", editor.textStickerPanel.getCurrentTextPiece().getTextFont());
        click(editor, R.id.btn_commit);
        assertEquals(0, editor.currentMode);
        // After commit no piece is being edited, while the written one stays as the layer's only
        // child.
        assertTrue(editor.textStickerPanel.getCurrentTextPiece() == null && editor.textStickerPanel.getChildCount() == 1);
        assertTrue(count(save(editor), 0xFF8E5BFF) > 50);
    }

    @Test
    public void theCropDoodleAdjustAndEffectScreensGetThePhotoAndGiveBackTheirResult() throws Exception {
        EditImageActivity editor = Editor.open();
        Class<?>[] screens = {CropAndRotateActivity.class, MappingActivity.class, AdjustPhotoActivity.class, VagueActivity.class};
        int[] buttons = {R.id.btn_crop, R.id.btn_paint, R.id.btn_colormatrix, R.id.btn_effect};
        // Each button must start its own screen; the started intents are taken in order.
        for (int i = 0; i < 4; i++) {
            click(editor, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        }
        // The crop and effect screens receive the editor's bitmap object itself.
        assertSame(editor.mainBitmap, CropAndRotateActivity.sourceBitmap);
        assertSame(editor.mainBitmap, VagueActivity.sourceBitmap);
        Bitmap result = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.MAGENTA);
        File file = Editor.write(result, new File(editor.getFilesDir(), "crop.png"));
        // A 100×100 magenta file, whose path goes where the editor looks on resume, plays the crop
        // screen's result.
        PreferenceManager.getDefaultSharedPreferences(editor).edit().putString("croprotate_result_file_path", file.getPath()).apply();
        editor.onResume();
        assertEquals(100, editor.mainBitmap.getWidth());
        assertTrue(near(Color.MAGENTA, Editor.at(save(editor), .5f, .5f)));
        // The path is cleared once read, so a later resume does not load it again.
        assertEquals(null, PreferenceManager.getDefaultSharedPreferences(editor).getString("croprotate_result_file_path", null));
    }

    @Test
    public void theCutOutComesBackFromItsScreen() throws Exception {
        EditImageActivity editor = Editor.open();
        click(editor, R.id.cutout_btn);
        assertEquals(CutOutEditActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The cut-out screen's preview has the photo's width.
        assertEquals(editor.mainBitmap.getWidth(), CutOutEditActivity.previewBitmap.getWidth());
        Bitmap cut = CutOutEditActivity.previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
        cut.eraseColor(Color.TRANSPARENT);
        // A fully transparent file, written under the name the editor reads on resume, plays the
        // cut-out screen's result.
        File file = Editor.write(cut, new File(editor.getFilesDir(), "cutout_temp.png"));
        editor.onResume();
        // The file is consumed and deleted, and the editor counts as changed.
        assertFalse(file.exists());
        assertEquals(0, Color.alpha(editor.mainBitmap.getPixel(5, 5)));
        assertFalse(AppState.isUnchanged);
    }

    @Test
    public void holdingCompareShowsThePhotoAsOpened() throws Exception {
        EditImageActivity editor = Editor.open();
        turn(editor);
        long t = SystemClock.uptimeMillis();
        editor.compareView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // While the compare view is held, it shows the photo as opened (400×300, so wider than
        // tall) rather than the turned one.
        assertTrue(shown(editor).getWidth() > shown(editor).getHeight());
        editor.compareView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertSame(editor.mainBitmap, shown(editor));
    }

    @Test
    public void resetGoesBackToThePhotoAsOpened() throws Exception {
        EditImageActivity editor = Editor.open();
        turn(editor);
        click(editor, R.id.reset_btn);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        // After reset, the working bitmap is a separate object from the original.
        assertNotSame(editor.originBitmap, editor.mainBitmap);
        assertQuarters(QUARTERS, save(editor));
    }

    @Test
    public void leavingAfterAChangeAsksFirst() throws Exception {
        EditImageActivity editor = Editor.open();
        // An untouched photo leaves at once.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        editor = Editor.open();
        turn(editor);
        // After a change, back opens the exit dialog instead.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.exit));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theTagEditorOpensByBroadcast() throws Exception {
        EditImageActivity editor = Editor.open();
        // setPackage confines the broadcast to the app, and idling delivers it to the registered
        // receiver.
        editor.sendBroadcast(new Intent("receiver_show_addtagfragment").setPackage(editor.getPackageName()));
        idle();
        assertEquals(7, editor.currentMode);
        assertEquals(7, editor.bottomGallery.getCurrentItem());
        // Mode 7 is the tag tool, and its title shows the tag string.
        assertEquals(editor.getString(R.string.tag), editor.currentEditName.getText().toString());
    }

    @Test
    public void aToolNamedByTheHomeScreenOpensAtStart() throws Exception {
        // This flag makes the editor open the effect screen right after start and hide the menu's
        // background button.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("enter_effect", true).apply();
        EditImageActivity editor = Editor.open();
        assertEquals(VagueActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, editor.mainMenuFragment.backgroundButton.getVisibility());
        // With the flags switched, edit_emoji opens the editor in mode 1 instead.
        PreferenceManager.getDefaultSharedPreferences(editor).edit().putBoolean("enter_effect", false).putBoolean("edit_emoji", true).apply();
        editor = Editor.open();
        assertEquals(1, editor.currentMode);
    }

    @Test
    public void copiesAndDeletesATextStickerByItsHandles() throws Exception {
        EditImageActivity editor = Editor.open();
        click(editor, R.id.btn_text);
        click(editor.textStickerEditLayout.confirmView);
        float[] corners = editor.textStickers.get(0).getTextPoints();
        // A drag from the corner at indices 2,3 hits the copy handle, adding a second sticker
        // offset by 10 dp and selecting it.
        drag(editor.stickerContentLayout, corners[2], corners[3], 0, 0);
        assertEquals(2, editor.textStickers.size());
        assertEquals(corners[0] + DimenUtils.dp2px(10), editor.textStickers.get(1).getTextPoints()[0], 1);
        assertSame(editor.textStickers.get(1), editor.editingSticker);
        // A touch at the copy's top-left corner, 10 dp from the first sticker's, hits its delete
        // handle, leaving one sticker and one child view.
        drag(editor.stickerContentLayout, corners[0] + DimenUtils.dp2px(10), corners[1] + DimenUtils.dp2px(10), 0, 0);
        assertEquals(1, editor.textStickers.size());
        assertEquals(1, editor.stickerContentLayout.getChildCount());
    }

    @Test
    public void aMissingPhotoSaysSoAndTheEditorNeedsOne() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty path shows the no-choice toast and starts nothing.
        EditImageActivity.startEditor(caller, "", "", 2, "single_image_to_edit");
        assertEquals(caller.getString(R.string.no_choose), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(caller).getNextStartedActivity());
        // A path to a missing file still opens the editor, which then shows the error toast.
        Editor.open(new Intent(caller, EditImageActivity.class).putExtra("file_path", "/nowhere.png"));
        assertEquals(caller.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}

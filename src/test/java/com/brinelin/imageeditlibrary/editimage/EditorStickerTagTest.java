/*
 * Covers stickers and tags through the editor's menu on Editor's quarter photo. Sticker tests wait
 * for the static StirckerFragment.addSticker list to fill (24 paths, or 12 when a pack fails) and
 * open the sticker tool. They tap or long-press cells in a page's grid, then check the panel's
 * bank, the sticker's matrix and handle corners, the collection, or the saved picture. The store
 * and the cut-out test play the other screen's part by hand: building the store from the started
 * intent, or writing a cut-out file with preferences, then resuming the fragment. Tag tests open
 * the tag editor from mainMenuFragment, type text, pick a colour and a font, and either commit and
 * save or back out.
 */
package com.brinelin.imageeditlibrary.editimage;

import static com.brinelin.imageeditlibrary.editimage.Editor.QUARTERS;
import static com.brinelin.imageeditlibrary.editimage.Editor.at;
import static com.brinelin.imageeditlibrary.editimage.Editor.click;
import static com.brinelin.imageeditlibrary.editimage.Editor.drag;
import static com.brinelin.imageeditlibrary.editimage.Editor.idle;
import static com.brinelin.imageeditlibrary.editimage.Editor.near;
import static com.brinelin.imageeditlibrary.editimage.Editor.pick;
import static com.brinelin.imageeditlibrary.editimage.Editor.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static resource.server.Downloads.await;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.editimage.fragment.AddTagFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StirckerFragment;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.jalrevik.CutOutEditActivity;
import com.lorlalin.background.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.editor.image.edit.sticker.StickerItem;
import resource.server.ResourceServer;
import shared.cutout.CutoutResult;

/** Stickers and tags (editor part 2) through the editor's menu. */
@RunWith(RobolectricTestRunner.class)
public class EditorStickerTagTest {
    private EditImageActivity editor;
    private StirckerFragment stickers;

    @Before
    public void open() throws Exception {
        ResourceServer.start();
        editor = Editor.open();
        stickers = editor.stickerFragment;
    }

    /**
     * Waits for all 24 sticker paths so the grids are filled before any tap; the tool then reports
     * mode 1.
     */
    private void openStickers() throws InterruptedException {
        await(() -> StirckerFragment.addSticker.size() == 24);
        click(editor, R.id.btn_stickers);
        assertEquals(1, editor.currentMode);
    }

    /**
     * Each entry of pageLayouts is a RelativeLayout whose first child is that page's grid.
     */
    private RecyclerView grid(int page) {
        return (RecyclerView) ((RelativeLayout) stickers.pageLayouts.get(page)).getChildAt(0);
    }

    /**
     * Scrolls and idles so the holder at position is laid out, then returns its item view, the one
     * that takes clicks and long clicks.
     */
    private View cell(int page, int position) {
        RecyclerView grid = grid(page);
        grid.scrollToPosition(position);
        idle();
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item);
    }

    @Test
    public void putsAStickerOnThePhotoAndSavesIt() throws Exception {
        openStickers();
        // The path is read before the tap, so the sticker's own picture can be decoded and matched
        // against the save.
        String path = stickers.stickerAdapter.stickerPaths.get(0);
        click(cell(1, 0));
        assertEquals(1, editor.stickerPanel.getBank().size());
        click(editor, R.id.btn_commit);
        assertEquals(0, editor.currentMode);
        // Taking the sticker as wide as tall, 15% across it is 0.35 of its width left of centre.
        // As a share of the save's width that is 0.5 − 0.35 × 0.5 × 300 / 400 ≈ 0.369, or about x
        // 147 in a 400-wide save.
        Bitmap sticker = BitmapFactory.decodeFile(path);
        Bitmap saved = save(editor);
        // The sticker: half the photo's height, in its middle.
        assertTrue(near(at(sticker, .15f, .5f), at(saved, .5f - .35f * .5f * saved.getHeight() / saved.getWidth(), .5f)));
        // The top-left corner, far from the sticker, keeps the photo's red quarter.
        assertTrue(near(QUARTERS[0], at(saved, .1f, .1f)));
    }

    @Test
    public void aPackThatFailsToDownloadLeavesTheNextOneLoading() throws Exception {
        await(() -> StirckerFragment.addSticker.size() == 24);
        // The emoji pack's folder is emptied and removed, so a fresh editor has to fetch it again.
        File emoji = new File(stickers.stickerRootPath, "emoji");
        for (File file : emoji.listFiles()) {
            file.delete();
        }
        assertTrue(emoji.delete());
        // The server address is pointed where the download fails. Only the next pack's 12 paths
        // then load, and the first of them comes from the animal pack.
        System.setProperty("resource.server", "http://127.0.0.1:9");
        editor = Editor.open();
        await(() -> StirckerFragment.addSticker.size() == 12);
        assertTrue(StirckerFragment.addSticker.get(0).contains("animal"));
    }

    /** Where the sticker's handles are drawn. */
    private float[] corners(StickerItem item) {
        // Drawing the panel once into a scratch bitmap makes it work out the handle positions for
        // the current matrix. The clone keeps later draws from changing the caller's copy.
        editor.stickerPanel.draw(new Canvas(Bitmap.createBitmap(editor.stickerPanel.getWidth(), editor.stickerPanel.getHeight(), Bitmap.Config.ARGB_8888)));
        return item.corners.clone();
    }

    @Test
    public void movesFlipsTurnsAndDeletesASticker() throws Exception {
        openStickers();
        click(cell(1, 0));
        StickerItem item = editor.stickerPanel.getBank().values().iterator().next();
        float[] center = item.center();
        // A drag from the centre must move it 30 px to the right, within 1 px.
        drag(editor.stickerPanel, center[0], center[1], 30, 0);
        assertEquals(center[0] + 30, item.center()[0], 1);
        float width = item.width();
        // corners holds x, y pairs. Dragging the pair at indices 4 and 5 out by (20, 20) must
        // widen the sticker.
        drag(editor.stickerPanel, corners(item)[4], corners(item)[5], 20, 20);
        assertTrue(item.width() > width);
        float[] before = new float[9], after = new float[9];
        item.matrix.getValues(before);
        // A tap with no move on the pair at indices 2 and 3 flips the sticker: matrix value 0, the
        // x scale, changes sign.
        drag(editor.stickerPanel, corners(item)[2], corners(item)[3], 0, 0);
        item.matrix.getValues(after);
        assertEquals(-before[0], after[0], 0.01);
        // A tap on the first pair deletes the sticker, leaving the bank empty.
        drag(editor.stickerPanel, corners(item)[0], corners(item)[1], 0, 0);
        assertEquals(0, editor.stickerPanel.getBank().size());
    }

    @Test
    public void collectsAStickerAndDeletesItFromTheCollection() throws Exception {
        openStickers();
        cell(1, 2).performLongClick();
        // Long-pressing the same cell a second time must not add it again, only show the
        // already_add toast.
        cell(1, 2).performLongClick();
        assertEquals(editor.getString(R.string.already_add), ShadowToast.getTextOfLatestToast());
        stickers.typeAdapter.selectType(0);
        idle();
        // Type 0 holds two items: its first cell, which asks for a photo, and the sticker just
        // collected.
        assertEquals(2, stickers.stickerAdapter.getItemCount());
        cell(0, 1).performLongClick();
        // A long press on the collected sticker opens a dialog; its delete empties
        // recentStickerPaths.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.delete));
        assertTrue(StirckerFragment.recentStickerPaths.isEmpty());
    }

    @Test
    public void theStoreHandsBackAStickerAndATab() throws Exception {
        openStickers();
        click(editor, R.id.sticker_store);
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        // The store is built from the intent the editor started, and is awaited until it lists all
        // 52 items.
        await(() -> store.stickerItems.size() == 4 * 13);
        RecyclerView list = store.findViewById(R.id.sticker_list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_tab).performClick();
        idle();
        // add_tab on the first entry adds a page to the open sticker fragment, making three.
        assertEquals(3, stickers.pageLayouts.size());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item).performClick();
        idle();
        // Tapping an item puts its path at the front of addSticker and places the sticker on the
        // panel.
        assertTrue(StirckerFragment.addSticker.get(0).endsWith("emoji/01.png"));
        assertEquals(1, editor.stickerPanel.getBank().size());
    }

    @Test
    public void aCutOutOfYourOwnBecomesASticker() throws Exception {
        openStickers();
        stickers.typeAdapter.selectType(0);
        idle();
        click(cell(0, 0));
        // On page 0 the first cell asks for a photo with ACTION_PICK and adds nothing itself.
        assertEquals(Intent.ACTION_PICK, shadowOf(editor).getNextStartedActivityForResult().intent.getAction());
        // The test does the cut-out screen's part: it writes a cut-out file, sets the two flags
        // the fragment checks, and lets CutoutResult.keepSticker make the sticker and record its
        // path.
        File cut = Editor.write(editor.mainBitmap, new File(editor.getFilesDir(), "cutout_temp.png"));
        PreferenceManager.getDefaultSharedPreferences(editor).edit().putBoolean("is_enter_from_sticker", true).putBoolean("is_exit_cutout_activity", true).apply();
        CutoutResult.keepSticker(editor, cut);
        String made = CutoutResult.stickerPath;
        // On resume the fragment adds the new sticker at position 1, after the pick cell, and
        // places it on the panel.
        stickers.onResume();
        idle();
        assertEquals(made, stickers.stickerAdapter.stickerPaths.get(1));
        assertEquals(1, editor.stickerPanel.getBank().size());
    }

    @Test
    public void addsATagInAColourAndFontAndSavesIt() throws Exception {
        editor.mainMenuFragment.openTagEditor();
        AddTagFragment tags = editor.addTagFragment;
        // Opening the tag editor puts the editor in mode 7.
        assertEquals(7, editor.currentMode);
        pick(tags.stickersList, 0);
        Tag tag = (Tag) editor.tagStickerPanel.getChildAt(0);
        // Back from its random start offset to the centre, where the photo lies.
        tag.setTranslationY(0);
        tags.textInput.setText("Hi");
        // Typing into the fragment's input shows at once in the tag's own text view.
        assertEquals("Hi", tag.inputView.getText().toString());
        click(tags.rootView.findViewById(R.id.text_color));
        pick(tags.paintColorList, 9);
        // Colour position 9 sets the text colour asserted here, and the save is then searched for
        // that colour.
        assertEquals(0xFF8E5BFF, tag.inputView.getCurrentTextColor());
        click(tags.rootView.findViewById(R.id.dismiss_colorlist));
        click(tags.rootView.findViewById(R.id.text_font));
        pick(tags.paintFontList, 2);
        // Font position 2 gives the platform's monospace face.
        assertEquals(Typeface.create("monospace", Typeface.NORMAL), tag.inputView.getTypeface());
        click(editor, R.id.btn_commit);
        // The commit marks the tag as committed and returns to mode 0, so the save draws the tag
        // into the picture.
        assertTrue(tag.isCommitted);
        assertEquals(0, editor.currentMode);
        Bitmap saved = save(editor);
        int tagged = 0;
        // Samples every second pixel in each direction, 200 × 150 points on a 400×300 save. More
        // than 10 near the tag colour shows the text was drawn.
        for (int y = 0; y < saved.getHeight(); y += 2) {
            for (int x = 0; x < saved.getWidth(); x += 2) {
                tagged += near(0xFF8E5BFF, saved.getPixel(x, y)) ? 1 : 0;
            }
        }
        assertTrue(tagged > 10);
    }

    @Test
    public void leavingTheTagToolDropsTheTagsNotConfirmed() throws Exception {
        editor.mainMenuFragment.openTagEditor();
        AddTagFragment tags = editor.addTagFragment;
        pick(tags.stickersList, 1);
        tags.textInput.setText("Yo");
        // Two back taps leave the tool without a commit. The unconfirmed tag is taken off
        // tagStickerPanel, the mode returns to 0, and the bottom buttons stay hidden.
        click(tags.rootView.findViewById(R.id.back_to_select_tag));
        click(tags.rootView.findViewById(R.id.back_to_main));
        assertEquals(0, editor.tagStickerPanel.getChildCount());
        assertEquals(0, editor.currentMode);
        assertFalse(editor.bottomBtnLayout.isShown());
    }
}

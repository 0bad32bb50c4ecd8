/*
 * Tests the text editing panel placed over a sticker layer in the same way the app places it,
 * driving the real views and checking the sticker's state and drawn pixels. host() builds the
 * screen and opens the editor on a new sticker. The helpers click, pick from lists, drag bars and
 * type, and each one runs the main looper afterwards so that posted UI work lands before the
 * asserts. Font tests fetch the font list and font files over HTTP, read the cached list from the
 * font config folder, and switch the server address through a system property.
 */
package com.example.fontlibs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static resource.server.Downloads.await;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;
import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import app.base.common.AppUtils;
import resource.server.ResourceServer;

/**
 * The text editor hosted as the editor hosts it: a sticker layer with a new sticker, the edit
 * panel over it, text sent back to the sticker, and the editor opened on the sticker.
 */
@RunWith(RobolectricTestRunner.class)
public class FontTextStickerEditLayoutTest {
    /**
     * Asset path of the bundled font. The sticker starts with this font, and list position 0
     * brings it back.
     */
    private static final String ROBOTO = "fonts/Roboto-Regular.ttf";
    /**
     * Rebuilt for each test in start(). host() fills the three fields below and may be called
     * again in a test to get a fresh editor and sticker.
     */
    private Activity activity;
    private FontTextStickerEditLayout editor;
    private FontTextColorFunctionLayout colors;
    private FontTextSticker sticker;

    @Before
    public void start() throws Exception {
        // Starts the resource server before host(), because building the editor starts the font
        // list download.
        ResourceServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host();
    }

    /**
     * Puts a full-size sticker layer and the editor at the bottom of one root, sends edited text
     * back to the sticker, and opens the editor on the sticker's current text. The last idle()
     * lets the panel's layout and posted work finish before any test runs.
     */
    private void host() {
        FrameLayout root = new FrameLayout(activity);
        FontStickerContentLayout stickers = new FontStickerContentLayout(activity);
        root.addView(stickers, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        editor = new FontTextStickerEditLayout(activity, null);
        root.addView(editor, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        activity.setContentView(root);
        editor.setActivity(activity);
        // Held so tests can reach the colour panel's tabs, bars and adapters without looking them
        // up by id.
        colors = editor.colorLayout;
        sticker = new FontTextSticker(activity, "Double tap to edit", AppUtils.getScreenWidth() / 2, 120);
        sticker.setFontPathFromAsset(ROBOTO);
        stickers.addView(sticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This listener is the only route from the editor to the sticker's text.
        // typingSendsTheTextToTheSticker depends on it.
        editor.setOnTextSendListener(text -> sticker.setText(text));
        editor.showEditor(sticker.getText(), sticker);
        idle();
    }

    private static void idle() {
        // With Robolectric's paused looper, this moves the main clock forward one second and runs
        // every task that falls due in that time, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private void click(int id) {
        click(activity.findViewById(id));
    }

    private void pick(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so the list
        // is scrolled and laid out before the row is looked up.
        list.scrollToPosition(position);
        idle();
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Moves a bar as a finger does. */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone reports the change with fromUser false. Calling the listener again
        // with true reaches code that reacts only to a user's move.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.ed_content)).setText(text);
        idle();
    }

    private void reopen() {
        editor.hideEditPanels();
        idle();
        editor.showEditor(sticker.getText(), sticker);
        idle();
    }

    /** The share of the sticker's pixels near the colour. */
    private float share(int color) {
        Bitmap bitmap = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(bitmap));
        int near = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                near += Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 40 && Color.alpha(p) > 200 ? 1 : 0;
            }
        }
        return near / (float) (bitmap.getWidth() * bitmap.getHeight());
    }

    @Test
    public void typingSendsTheTextToTheSticker() {
        // The editor starts open because host() called showEditor, and its text field holds the
        // sticker's text.
        assertEquals(View.VISIBLE, editor.rootView.getVisibility());
        assertEquals("Double tap to edit", ((EditText) activity.findViewById(R.id.ed_content)).getText().toString());
        type("Summer sale");
        assertEquals("Summer sale", sticker.getText());
        // An empty string is also passed on, so the sticker is cleared rather than left with its
        // old text.
        type("");
        assertEquals("", sticker.getText());
    }

    @Test
    public void textLabelStrokeAndShadowColoursAreApplied() {
        assertEquals(View.VISIBLE, colors.getVisibility());
        // Each colour is checked twice: once as the sticker field and once as drawn pixels,
        // through share().
        pick(R.id.rv_textcolor, 2);
        assertEquals(0xFFFF3B30, sticker.getTextColor());
        assertTrue(share(0xFFFF3B30) > 0.005f);
        click(R.id.tab_label);
        pick(R.id.rv_labelcolor, 8);
        assertEquals(0xFF007AFF, sticker.getBackgroundColor());
        // The label alpha bar appears only after a label colour is chosen. Dragging it to 100
        // makes the label show in at least 2% of the pixels.
        assertEquals(View.VISIBLE, colors.backgroundSeekbarLayout.getVisibility());
        drag(colors.bgAlphaSeekBar, 100);
        assertTrue(share(0xFF007AFF) > 0.02f);
        click(R.id.tab_stroke);
        pick(R.id.rv_strokecolor, 2);
        // Picking a stroke colour also sets a default width of 12.5. The asserts that follow show
        // that bar progress 10 gives a width of 5.
        assertEquals(Color.BLACK, sticker.strokeColor);
        assertEquals(12.5f, sticker.strokeWidth, 0);
        drag(colors.strokeSeekBar, 10);
        assertEquals(5f, sticker.strokeWidth, 0);
        click(R.id.tab_shadow);
        pick(R.id.rv_shadowcolor, 1);
        assertEquals(Color.WHITE, sticker.shadowColor);
        assertEquals(5f, sticker.getShadowRadius(), 0);
        // Position 0 of the shadow list clears the shadow, and the radius drops back to 0 with it.
        pick(R.id.rv_shadowcolor, 0);
        assertEquals(0, sticker.shadowColor);
        assertEquals(0f, sticker.getShadowRadius(), 0);
    }

    @Test
    public void formatPanelsSetStyleAlignmentSizeAndSpacing() {
        click(R.id.text_size);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_size_layout).getVisibility());
        click(R.id.text_bold_item);
        click(R.id.text_italic_item);
        click(R.id.text_underline_item);
        click(R.id.text_strikethru_item);
        click(R.id.text_align_left);
        assertTrue(sticker.bold && sticker.underLine && sticker.strikeThru);
        // Italic shows up as a skew of -0.25, not as a flag. Clicking italic a second time, in the
        // format tab, sets the skew back to 0.
        assertEquals(-0.25f, sticker.getSkewX(), 0);
        assertEquals(Layout.Alignment.ALIGN_NORMAL, sticker.getAlignment());
        drag(editor.textSizeSeekBar, 20);
        drag(editor.lineSpacingSeekBar, 15);
        drag(editor.charSpacingSeekBar, 3);
        // Progress 20 gives size 21, line bar 15 gives spacing 1.5, and character bar 3 gives
        // spacing 0.3.
        assertEquals(21, sticker.textSize);
        assertEquals(1.5f, sticker.lineSpacing, 0);
        assertEquals(0.3f, sticker.charSpacing, 0.0001f);
        // The colour panel's format tab holds the same controls.
        click(R.id.text_color);
        click(R.id.tab_format);
        // These items toggle. Bold was switched on in the size panel, so clicking it here switches
        // it off.
        click(colors.boldItem);
        click(colors.italicItem);
        click(colors.alignRightView);
        assertFalse(sticker.bold);
        assertEquals(0f, sticker.getSkewX(), 0);
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, sticker.getAlignment());
        drag(colors.textSizeSeekBar, 9);
        drag(colors.lineSpacingSeekBar, 0);
        // Progress 9 gives size 10, shown as "23%". Line progress 0 gives 0.1, not 0.
        assertEquals(10, sticker.textSize);
        assertEquals("23%", colors.textSizePercent.getText().toString());
        assertEquals(0.1f, sticker.lineSpacing, 0);
    }

    @Test
    public void bubblesAndArtStylesAreApplied() {
        click(R.id.text_bubble);
        pick(R.id.bubble_list, 3);
        assertEquals(3, sticker.bubbleIndex);
        // Bubble 3 sets its own padding and a text size of 15. It also clears the label colour
        // selection, so selectedPosition is -1.
        assertArrayEquals(new int[]{16, 12, 16, 12}, sticker.bubblePadding);
        assertEquals(15, sticker.textSize);
        assertEquals(-1, colors.backgroundColorAdapter.selectedPosition);
        pick(R.id.bubble_list, 0);
        // Bubble 0 means no bubble, so its bitmap is released.
        assertNull(sticker.bubbleBitmap);
        click(R.id.text_art);
        pick(R.id.art_list, 9);
        assertEquals(9, sticker.artIndex);
        // Art style 9 sets both a background colour and a gradient start colour. Art 0 sets both
        // back to 0.
        assertEquals(-1822465, sticker.getBackgroundColor());
        assertEquals(-15872769, sticker.gradientStartColor);
        assertTrue(share(-1822465) > 0.02f);
        pick(R.id.art_list, 0);
        assertEquals(0, sticker.artIndex);
        assertEquals(0, sticker.getBackgroundColor());
        assertEquals(0, sticker.gradientStartColor);
    }

    @Test
    public void bendingBarsAndOptionsBendTheText() {
        sticker.setText("Bend");
        click(R.id.tab_bending);
        // Bending progress 160 becomes a value of 60, so the bar holds the value plus 100. The
        // offset bars pass their progress through unchanged.
        drag(colors.bendingSeekBar, 160);
        drag(colors.bendingOffsetXSeekBar, 30);
        drag(colors.bendingOffsetYSeekBar, 20);
        assertEquals(60, sticker.bendingValue);
        assertEquals(30, sticker.bendingOffsetX);
        assertEquals(20, sticker.bendingOffsetY);
        // "None" zeroes both the bend and the vertical offset. "Default" sets the bend to 50.
        click(R.id.bending_none);
        assertEquals(0, sticker.bendingValue);
        assertEquals(0, sticker.bendingOffsetY);
        click(R.id.bending_default);
        assertEquals(50, sticker.bendingValue);
    }

    @Test
    public void stylePresetsSetTextAndStrokeColours() {
        pick(R.id.rv_textstyle, 3);
        // Style 3 sets the text colour and a black stroke at the default 12.5 width, and it marks
        // itself as selected in the style list.
        assertEquals(Color.YELLOW, sticker.getTextColor());
        assertEquals(Color.BLACK, sticker.strokeColor);
        assertEquals(12.5f, sticker.strokeWidth, 0);
        assertEquals(3, colors.styleAdapter.selectedPosition);
        pick(R.id.rv_textstyle, 0);
        assertEquals(Color.WHITE, sticker.getTextColor());
        // Style 0 returns to white text and removes the stroke colour.
        assertEquals(0, sticker.strokeColor);
    }

    @Test
    public void reopeningShowsTheStickersSettings() {
        pick(R.id.rv_textcolor, 5);
        click(R.id.tab_stroke);
        pick(R.id.rv_strokecolor, 3);
        drag(colors.strokeSeekBar, 40);
        click(R.id.tab_bending);
        drag(colors.bendingSeekBar, 160);
        drag(colors.bendingOffsetXSeekBar, 30);
        // Hides and reopens the editor on the same sticker. The asserts below show that reopening
        // loads the sticker's settings back into the adapters and bars.
        reopen();
        assertEquals(5, colors.stickerColorAdapter.selectedPosition);
        assertEquals(3, colors.strokeColorAdapter.selectedPosition);
        assertEquals(40, colors.strokeSeekBar.getProgress());
        assertEquals(160, colors.bendingSeekBar.getProgress());
        assertEquals(30, colors.bendingOffsetXSeekBar.getProgress());
        // Dragging the bar to the progress it already shows must give the same 60. This checks
        // that the restored position maps back to the same bend value.
        drag(colors.bendingSeekBar, colors.bendingSeekBar.getProgress());
        assertEquals(60, sticker.bendingValue);
    }

    @Test
    public void confirmClosesTheEditorAndTheStickerKeepsTextColourStyleAndFont() {
        type("Open today");
        pick(R.id.rv_textcolor, 7);
        click(R.id.text_size);
        click(R.id.text_bold_item);
        click(R.id.text_font);
        pick(R.id.paint_font_list, 0);
        click(R.id.iv_confirm);
        assertEquals(View.GONE, editor.rootView.getVisibility());
        // get(0) works because this close broadcast is the first one sent in the test.
        assertEquals("close_edit_text_view", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals("Open today", sticker.getText());
        assertEquals(0xFF007AFF, sticker.getTextColor());
        assertTrue(sticker.bold);
        // Font list position 0 is the bundled asset, so choosing it needs no download.
        assertEquals(ROBOTO, sticker.getFontPath());
        assertTrue(share(0xFF007AFF) > 0.005f);
    }

    @Test
    public void fontsOfTheListDownloadOnFirstPick() throws Exception {
        click(R.id.text_font);
        RecyclerView list = activity.findViewById(R.id.paint_font_list);
        // A list of four items means the font list arrived from the server. It is then kept as
        // newfontJson.json in the font config folder.
        await(() -> list.getAdapter().getItemCount() == 4);
        assertTrue(new File(AppUtils.getFontConfigDir(activity), "newfontJson.json").exists());
        File font = new File(AppUtils.getFontDir(activity), "NimbusSans.otf");
        assertFalse(font.exists());
        pick(R.id.paint_font_list, 1);
        // While a font downloads, the adapter's loading dialog is the one on screen.
        assertEquals(editor.fontAdapter.loadingDialog, ShadowDialog.getLatestDialog());
        // The sticker switches to the downloaded file only once the download has finished. The
        // file's length must then match the server's copy.
        await(() -> font.getPath().equals(sticker.getFontPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(new File("stubs/resource/server/files/posterMake/new_fonts/NimbusSans.otf").length(), font.length());
        pick(R.id.paint_font_list, 0);
        assertEquals(ROBOTO, sticker.getFontPath());
    }

    @Test
    public void aServerErrorIsNotKeptAsTheFontList() throws Exception {
        // Waits for the first editor's list to load, and then removes its cache so the next host()
        // must ask the server again.
        await(() -> editor.fontAdapter.getItemCount() == 4);
        assertTrue(new File(AppUtils.getFontConfigDir(activity), "newfontJson.json").delete());
        // Binding port 0 gives any free port. This server answers every path with a 503 and an
        // HTML body.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger asked = new AtomicInteger();
        down.createContext("/", exchange -> {
            asked.incrementAndGet();
            byte[] page = "<html>Service unavailable</html>".getBytes();
            exchange.sendResponseHeaders(503, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        down.start();
        try {
            System.setProperty("resource.server", "http://127.0.0.1:" + down.getAddress().getPort());
            host();
            // Waits until this server has received exactly one request and OkGo has no call still
            // running, so the failed response is fully handled before the server stops.
            await(() -> asked.get() == 1 && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        } finally {
            down.stop(0);
        }
        // With the resource server started again, a fresh host lists four fonts. This shows the
        // 503 page was not saved as the font list.
        ResourceServer.start();
        host();
        click(R.id.text_font);
        await(() -> editor.fontAdapter.getItemCount() == 4);
    }

    @Test
    public void aCachedListNeedsNoServerAndAFailedDownloadKeepsTheFont() throws Exception {
        File cache = new File(AppUtils.getFontConfigDir(activity), "newfontJson.json");
        cache.getParentFile().mkdirs();
        // Puts the server's font config in the cache path, so the list can load without a server.
        Files.copy(new File("stubs/resource/server/files/posterMake/new_fonts/fonts_cfg.txt").toPath(), cache.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Points the server at a local address. The asserts expect every download from it to fail.
        System.setProperty("resource.server", "http://127.0.0.1:9");
        host();
        click(R.id.text_font);
        // The list holds four items straight away, which can only come from the cached file.
        assertEquals(4, editor.fontAdapter.getItemCount());
        pick(R.id.paint_font_list, 2);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.font_download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(ROBOTO, sticker.getFontPath());
        // After the failure the sticker keeps the bundled font, and no partial font file is left
        // in the font folder.
        assertFalse(new File(AppUtils.getFontDir(activity), "URWGothic.otf").exists());
    }
}

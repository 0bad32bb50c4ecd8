/*
 * Drives the editor's background page under Robolectric. The setup writes a 400×300 white photo
 * with a 150×150 red square centred in it, sets the enter_background preference, opens the editor
 * with its tasks on a thread pool, and waits for AppState.cutoutReady before any test runs. Each
 * test then taps a swatch, category or button in backgroundFragment's views and saves through
 * Editor.save. It tells background from subject by sampling the saved picture near its corner,
 * which lies outside the square, and at its centre, which lies inside it.
 */
package com.brinelin.imageeditlibrary.editimage;

import static com.brinelin.imageeditlibrary.editimage.Editor.at;
import static com.brinelin.imageeditlibrary.editimage.Editor.near;
import static com.brinelin.imageeditlibrary.editimage.Editor.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static resource.server.Downloads.await;
import static com.brinelin.imageeditlibrary.editimage.Editor.click;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.editimage.adapter.SwatchHolder;
import com.lorlalin.background.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Executors;

import app.base.common.state.AppState;
import resource.server.ResourceServer;

/**
 * The background page (editor part 3), as the home screen opens the editor for it (enter_background):
 * a red square on white, the square cut out and put on a new background.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorBackgroundTest {
    private EditImageActivity editor;

    @Before
    public void open() throws Exception {
        // Started before the editor opens, so anything the editor fetches while it is created
        // finds the server running.
        ResourceServer.start();
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        int[] red = new int[150 * 150];
        java.util.Arrays.fill(red, Color.RED);
        // Copies the red block, stride 150, to (125, 75), so it spans x 125–274 and y 75–224:
        // centred in 400×300, with a white border of 125 px at the sides and 75 px at top and
        // bottom.
        photo.setPixels(red, 0, 150, 125, 75, 150, 150);
        File file = Editor.write(photo, new File(RuntimeEnvironment.getApplication().getFilesDir(), "subject.png"));
        // apply() updates the in-memory preferences at once, so the editor reads the flag as it is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("enter_background", true).apply();
        // A static flag that outlives one editor, so it is reset here to keep the await below from
        // passing on an earlier cut-out.
        AppState.cutoutReady = false;
        // The cut-out's worker waits on the segmenter's answer, which comes on the main thread: the
        // tasks run on threads of their own.
        editor = Editor.open(new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class).putExtra("file_path", file.getPath()),
                Executors.newCachedThreadPool());
        // Waits for the worker to flag the cut-out, then idles the main looper so whatever the
        // worker posted back is handled before a test starts.
        await(() -> AppState.cutoutReady);
        Editor.idle();
    }

    /**
     * Taps the colour row's swatch at position. Scrolling and idling first lets the list lay out
     * that holder, since findViewHolderForAdapterPosition gives null for a position that isn't
     * laid out. Unlike Editor.pick, the click goes to the holder's itemLayout, not its itemView.
     */
    private void pickColour(int position) {
        RecyclerView list = editor.backgroundFragment.rootView.findViewById(R.id.bg_type_color);
        list.scrollToPosition(position);
        Editor.idle();
        ((SwatchHolder) list.findViewHolderForAdapterPosition(position)).itemLayout.performClick();
        Editor.idle();
    }

    @Test
    public void putsTheCutOutSubjectOnAColour() throws Exception {
        // Opening with enter_background set leaves the editor in mode 12 without any menu tap.
        assertEquals(12, editor.currentMode);
        pickColour(3 + 8);
        Bitmap saved = save(editor);
        // at(.05, .05) on a 400×300 save reads pixel (19, 14), outside the square, so it must
        // carry the picked colour; the centre must be neither that colour nor the old white.
        assertTrue(near(0xFF4CAF50, at(saved, .05f, .05f)));
        int subject = at(saved, .5f, .5f);
        assertFalse(near(0xFF4CAF50, subject) || near(Color.WHITE, subject));
    }

    @Test
    public void aTransparentBackgroundLeavesTheSubjectAlone() throws Exception {
        pickColour(2);
        Bitmap saved = save(editor);
        // The save is a PNG, so alpha survives the round trip: the corner reads 0 when the
        // background is left clear, and the centre keeps the red subject.
        assertEquals(0, Color.alpha(at(saved, .05f, .05f)));
        assertTrue(near(Color.RED, at(saved, .5f, .5f)));
    }

    @Test
    public void theWebSearchsPictureBecomesTheBackground() throws Exception {
        pickColour(0);
        // Swatch 0 only starts BgWebActivity. The test does that screen's part itself by writing a
        // blue picture and storing its path under web_bg_path.
        assertEquals(BgWebActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        Bitmap web = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        web.eraseColor(Color.BLUE);
        File file = Editor.write(web, new File(editor.getFilesDir(), "web.png"));
        PreferenceManager.getDefaultSharedPreferences(editor).edit().putString("web_bg_path", file.getPath()).apply();
        // onResume is called by hand, as it would be on coming back from the web screen, and the
        // fragment reads web_bg_path then.
        editor.backgroundFragment.onResume();
        Editor.idle();
        Bitmap saved = save(editor);
        assertTrue(near(Color.BLUE, at(saved, .05f, .05f)));
        // The centre is the subject, so it must not have turned blue.
        assertFalse(near(Color.BLUE, at(saved, .5f, .5f)));
    }

    @Test
    public void aDownloadedCategoryLaysItsFrontOverTheSubject() throws Exception {
        click(editor.backgroundFragment.rootView.findViewById(R.id.bg_category_snow));
        // Tapping the snow category fills bg_type_image. Clicking its first item shows the
        // category's front layer in forgroundImage, and that may arrive later, hence the await.
        RecyclerView list = editor.backgroundFragment.rootView.findViewById(R.id.bg_type_image);
        ((SwatchHolder) list.findViewHolderForAdapterPosition(0)).itemLayout.performClick();
        await(() -> editor.forgroundImage.getVisibility() == View.VISIBLE);
        Bitmap saved = save(editor);
        // The corner must no longer be the photo's white.
        assertFalse(near(Color.WHITE, at(saved, .05f, .05f)));
    }

    @Test
    public void theCutOutAndOutlineScreensGetTheSubject() throws Exception {
        click(editor.backgroundFragment.rootView.findViewById(R.id.bg_custom_outline));
        // The outline button starts BgOutlineActivity.
        assertEquals(BgOutlineActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The subject is handed over through the static AppState.cutoutBitmap. assertSame checks
        // it is the fragment's own baseBitmap object, not an equal picture.
        assertSame(editor.backgroundFragment.baseBitmap, AppState.cutoutBitmap);
        // Pixel (2, 2) lies in the white border outside the square, so the cut-out has cleared it.
        assertEquals(0, Color.alpha(AppState.cutoutBitmap.getPixel(2, 2)));
    }
}

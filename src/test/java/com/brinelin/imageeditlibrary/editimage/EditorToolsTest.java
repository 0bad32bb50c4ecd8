/*
 * Drives five editor tools through the editor's toolbar on a photo opened by Editor.open. Each
 * test checks the mode number its button sets, applies the tool, commits, saves and samples the
 * saved bitmap with at and near. Samples use positions relative to the saved size. QUARTERS is
 * indexed by quarter: 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right. The resource
 * server starts before each editor opens, so tools that download their items can load them.
 */
package com.brinelin.imageeditlibrary.editimage;

import static com.brinelin.imageeditlibrary.editimage.Editor.QUARTERS;
import static com.brinelin.imageeditlibrary.editimage.Editor.at;
import static com.brinelin.imageeditlibrary.editimage.Editor.click;
import static com.brinelin.imageeditlibrary.editimage.Editor.near;
import static com.brinelin.imageeditlibrary.editimage.Editor.pick;
import static com.brinelin.imageeditlibrary.editimage.Editor.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static resource.server.Downloads.await;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.editimage.adapter.SwatchHolder;
import com.lorlalin.background.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import resource.server.ResourceServer;

/** The border, frame, flare, tilt-shift and vignette pages (editor part 3) through the editor's menu. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {
    private EditImageActivity editor;

    @Before
    public void open() throws Exception {
        // Started before the editor opens, so panels that fetch their items find the server
        // running.
        ResourceServer.start();
        editor = Editor.open();
    }

    /**
     * Calls the listener's start, change and stop in that order, with fromUser true, as a drag
     * would. Code that reacts only to user changes or to the end of tracking then runs too.
     */
    private void slide(int id, int progress) {
        SeekBar bar = editor.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Idles the looper so work posted by the listener finishes before the caller commits.
        Editor.idle();
    }

    /**
     * Sums the three channels, giving 0 for black up to 765 for white. The vignette check compares
     * darkness on this scale.
     */
    private static int brightness(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    @Test
    public void framesThePhotoWithABorder() throws Exception {
        click(editor, R.id.btn_border);
        // The border button must put the editor in mode 13, which shows the click reached the
        // border panel.
        assertEquals(13, editor.currentMode);
        slide(R.id.seekbar_border, 30);
        RecyclerView fills = editor.borderFragment.rootView.findViewById(R.id.border_bg_list);
        ((SwatchHolder) fills.findViewHolderForAdapterPosition(1)).itemLayout.performClick();
        click(editor, R.id.btn_commit);
        Bitmap saved = save(editor);
        // Point (0, .5) sits on the left edge inside the 30-wide border. Point (.3, .3) lies
        // inside the top-left quarter past the border, so it keeps that quarter's colour.
        assertTrue(near(Color.BLACK, at(saved, 0, .5f)));
        assertTrue(near(QUARTERS[0], at(saved, .3f, .3f)));
    }

    @Test
    public void putsAFlareOnThePhoto() throws Exception {
        click(editor, R.id.btn_flare);
        assertEquals(15, editor.currentMode);
        click(editor, R.id.btn_commit);
        Bitmap saved = save(editor);
        int changed = 0;
        // Samples a 10×10 grid of cell centres .05, .15 … .95 and counts those that no longer
        // match their quarter. For example, x = .75 and y = .25 give index 1 + 0 = 1, the
        // top-right quarter.
        for (float y = .05f; y < 1; y += .1f) {
            for (float x = .05f; x < 1; x += .1f) {
                changed += near(QUARTERS[(x < .5 ? 0 : 1) + (y < .5 ? 0 : 2)], at(saved, x, y)) ? 0 : 1;
            }
        }
        // The flare must change at least four of the hundred samples.
        assertTrue(changed > 3);
    }

    @Test
    public void blursAroundTheTiltShiftFocus() throws Exception {
        click(editor, R.id.btn_tiltshift);
        assertEquals(10, editor.currentMode);
        // The commit waits until the tilt-shift panel has built its blur controller. It then idles
        // so that controller's posted work runs first.
        await(() -> editor.tiltShiftPanel.blurController != null);
        Editor.idle();
        click(editor, R.id.btn_commit);
        Bitmap saved = save(editor);
        // This point, at mid-width and 2 % down, lies on the line between quarters 0 and 1, away
        // from the centre. Blurred there, it should match neither quarter's colour.
        int edge = at(saved, .5f, .02f);
        assertFalse(near(QUARTERS[0], edge) || near(QUARTERS[1], edge));
    }

    @Test
    public void darkensTheCornersWithAVignette() throws Exception {
        click(editor, R.id.btn_vignette);
        assertEquals(11, editor.currentMode);
        slide(R.id.vignette_seekbar, 100);
        click(editor, R.id.btn_commit);
        Bitmap saved = save(editor);
        // The top-left corner must be darker than quarter 0 by more than 60 on the summed-channel
        // scale. Point (.6, .6), near the centre, must keep quarter 3's colour.
        assertTrue(brightness(at(saved, .01f, .01f)) < brightness(QUARTERS[0]) - 60);
        assertTrue(near(QUARTERS[3], at(saved, .6f, .6f)));
    }

    @Test
    public void framesThePhotoWithADownloadedShape() throws Exception {
        click(editor, R.id.btn_shape);
        assertEquals(8, editor.currentMode);
        // Switches to the simple frames before waiting for that list's download.
        click(editor.frameFragment.rootView.findViewById(R.id.frame_simple));
        RecyclerView list = editor.frameFragment.rootView.findViewById(R.id.frame_list);
        // The frame list fills once its download ends. The test waits for a second item so
        // position 1 exists to be picked.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        pick(list, 1);
        click(editor, R.id.btn_commit);
        Bitmap saved = save(editor);
        // The frame shape must cover the top-left corner, so it no longer shows quarter 0.
        assertFalse(near(QUARTERS[0], at(saved, .01f, .01f)));
    }
}

/*
 * Exercises the filter tool through the editor's menu on Editor's four-quarter photo. Each test
 * opens the editor with Editor.open, taps btn_fliter, picks a filter from filterListFragment's
 * list, and reads the result either from the picture mainImage shows or from the album picture
 * Editor.save returns. Results are compared only at the four quarter centres, with near's
 * tolerance, so a filter counts as applied when the colours move away from QUARTERS. The art pack
 * and the shop load their content in the background, so those tests await adapter or shop state
 * before tapping.
 */
package com.brinelin.imageeditlibrary.editimage;

import static com.brinelin.imageeditlibrary.editimage.Editor.QUARTERS;
import static com.brinelin.imageeditlibrary.editimage.Editor.click;
import static com.brinelin.imageeditlibrary.editimage.Editor.near;
import static com.brinelin.imageeditlibrary.editimage.Editor.pick;
import static com.brinelin.imageeditlibrary.editimage.Editor.quarters;
import static com.brinelin.imageeditlibrary.editimage.Editor.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static resource.server.Downloads.await;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.lorlalin.background.editor.R;

import org.junit.Before;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import resource.server.ResourceServer;

/** The filter tool (editor part 1) through the editor's menu. */
@RunWith(RobolectricTestRunner.class)
public class EditorFilterTest {
    private EditImageActivity editor;
    private FilterListFragment filters;

    @Before
    public void open() throws Exception {
        ResourceServer.start();
        editor = Editor.open();
        filters = editor.filterListFragment;
    }

    /**
     * The picture the image view shows now. During a preview it can differ from editor.mainBitmap,
     * and at strength 0 the test expects the very same object.
     */
    private Bitmap shown() {
        return ((BitmapDrawable) editor.mainImage.getDrawable()).getBitmap();
    }

    /**
     * True only when all four quarters match within near's tolerance (under 40 per channel); a
     * single quarter off makes it false.
     */
    private static boolean same(int[] expected, int[] actual) {
        for (int i = 0; i < 4; i++) {
            if (!near(expected[i], actual[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the strength bar. setProgress on its own reports fromUser false, so the listener is
     * called again by hand with fromUser true, as a drag by the user would report it.
     */
    private void strength(int progress) {
        SeekBar bar = filters.rootView.findViewById(R.id.filter_alpha_seekbar);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        Editor.idle();
    }

    @Test
    public void appliesAVintageFilterAtAStrength() throws Exception {
        click(editor, R.id.btn_fliter);
        // The filter button puts the editor in mode 2; the commit further down must bring it back
        // to 0.
        assertEquals(2, editor.currentMode);
        assertEquals(View.VISIBLE, filters.filtersLayout.getVisibility());
        // The filter at position 3 must move at least one quarter off the photo's colours.
        pick(filters.filtersList, 3);
        int[] filtered = quarters(shown());
        assertFalse(same(QUARTERS, filtered));
        // At strength 0 the view falls back to mainBitmap itself. Back at 100 the full filter is
        // what the commit keeps, and the save is then matched against the preview sampled above.
        strength(0);
        assertSame(editor.mainBitmap, shown());
        strength(100);
        click(editor, R.id.btn_commit);
        assertEquals(0, editor.currentMode);
        assertTrue(same(filtered, quarters(save(editor))));
    }

    @Test
    public void downloadsTheArtPackOnFirstUse() throws Exception {
        click(editor, R.id.btn_fliter);
        click(filters.rootView.findViewById(R.id.filters_art));
        // The art adapter is put on the list only once the pack is in, so the pick has to wait for
        // it.
        await(() -> filters.filtersList.getAdapter() == filters.artAdapter);
        pick(filters.filtersList, 1);
        // The art pack's overlay keeps the photo's pure colours, so only the picture shown tells.
        assertNotSame(editor.mainBitmap, shown());
    }

    @Test
    public void anArtFilterKeepsThePhotosSize() throws Exception {
        // Sizes are read before any filter, so the committed art result can be checked against
        // them.
        int width = editor.mainBitmap.getWidth(), height = editor.mainBitmap.getHeight();
        click(editor, R.id.btn_fliter);
        click(filters.rootView.findViewById(R.id.filters_art));
        await(() -> filters.filtersList.getAdapter() == filters.artAdapter);
        pick(filters.filtersList, 1);
        click(editor, R.id.btn_commit);
        assertEquals(width, editor.mainBitmap.getWidth());
        assertEquals(height, editor.mainBitmap.getHeight());
    }

    @Test
    public void theShopGetsAGroupAndComesBackWithItApplied() throws Exception {
        click(editor, R.id.btn_fliter);
        click(filters.rootView.findViewById(R.id.filter_shop));
        // The shop is built from the very intent the editor started for a result, so its answer
        // can be delivered back as a result for that request.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        FilterShopActivity shop = Robolectric.buildActivity(FilterShopActivity.class, request).setup().get();
        androidx.recyclerview.widget.RecyclerView list = shop.findViewById(R.id.filter_shop_list);
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.background));
        // Tapping the first group's background unlocks it. The await holds until its flag reads 1
        // and nothing is applied yet.
        await(() -> shop.adapter.appliedFilters.isEmpty() && shop.adapter.unlockedFlags[0] == 1);
        Editor.idle();
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.apply));
        assertTrue(shop.isFinishing());
        // The shop's apply button finishes it. Its result code and intent are then handed to the
        // editor with receiveResult, after which the filter list holds more than one item.
        shadowOf(editor).receiveResult(request, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        Editor.idle();
        assertTrue(filters.filtersList.getAdapter().getItemCount() > 1);
        pick(filters.filtersList, 1);
        assertFalse(same(QUARTERS, quarters(shown())));
    }

    @Test
    public void theClearPartOfACutOutStaysClear() throws Exception {
        // A copy of the photo whose right half, 200 px wide, is overwritten with zeros, that is
        // transparent pixels. It is written as cutout_temp.png, and with click_cutout set, the
        // editor's onResume takes it up as the photo.
        Bitmap cut = editor.mainBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int half = cut.getWidth() / 2;
        cut.setPixels(new int[half * cut.getHeight()], 0, half, cut.getWidth() - half, 0, half, cut.getHeight());
        Editor.write(cut, new File(editor.getFilesDir(), "cutout_temp.png"));
        PreferenceManager.getDefaultSharedPreferences(editor).edit().putBoolean("click_cutout", true).apply();
        editor.onResume();
        click(editor, R.id.btn_fliter);
        pick(filters.filtersList, 3);
        int[] filtered = quarters(shown());
        click(editor, R.id.btn_commit);
        Bitmap saved = save(editor);
        // at(.75, .5) reads x 299 of a 400-wide save, inside the cleared half, so its alpha must
        // stay 0 after the filter. The left quarters must match the preview, and the blue quarter
        // must differ from the unfiltered blue, so the match really shows the filter.
        assertEquals(0, Color.alpha(Editor.at(saved, .75f, .5f)));
        assertTrue(near(filtered[0], Editor.at(saved, .25f, .25f)) && near(filtered[2], Editor.at(saved, .25f, .75f)));
        assertFalse(near(QUARTERS[2], filtered[2]));
    }
}

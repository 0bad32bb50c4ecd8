/*
 * Shows a row of filters and, on a tap or a strength-bar move, rebuilds a preview: a copy of the
 * current picture with the picture drawn back over it through the chosen colour matrix at the
 * bar's opacity. The preview only replaces what the main image shows; applyFilter hands it to the
 * activity and exitEdit drops it. enterEdit has to run before a tap or bar move, since preview
 * reads the bar it stores.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.lorlalin.background.editor.R;

import image.beauty.com.imagebeauty.adapter.ItemAdapter;

/** Beauty filters: a colour filter over the whole picture, at the strength of the filter bar. */
public class FilterListFragment extends ToolFragment implements ItemAdapter.Listener, SeekBar.OnSeekBarChangeListener {
    private static final String[] NAMES = {"Original", "Mono", "Warm", "Cool", "Vivid", "Fade", "Sepia", "Rosy"};
    private static final int[] COLORS = {0xFF5A5A5A, 0xFF909090, 0xFFE0A050, 0xFF5090E0, 0xFFE04070, 0xFFB0A8A0, 0xFFA07850, 0xFFF090A0};
    /**
     * A tap calls onItemClick with the entry's position, which is also the index passed to
     * filter().
     */
    public ItemAdapter filterAdapter = new ItemAdapter(NAMES, COLORS, this);
    private Bitmap filteredBitmap;
    private int filter;
    private SeekBar alphaBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return listView(inflater, container, filterAdapter);
    }

    /**
     * Colour matrix for a list position; position 0 and any position outside 1..7 keep the
     * identity matrix, which leaves colours unchanged.
     */
    static ColorMatrix filter(int position) {
        ColorMatrix matrix = new ColorMatrix();
        switch (position) {
            case 1: matrix.setSaturation(0); break;
            case 2: matrix.setScale(1.1f, 1f, 0.82f, 1); break;
            case 3: matrix.setScale(0.88f, 1f, 1.15f, 1); break;
            case 4: matrix.setSaturation(1.7f); break;
            case 5: matrix.set(new float[]{0.75f, 0, 0, 0, 50, 0, 0.75f, 0, 0, 50, 0, 0, 0.75f, 0, 50, 0, 0, 0, 1, 0}); break;
            case 6: matrix.set(new float[]{0.39f, 0.77f, 0.19f, 0, 0, 0.35f, 0.69f, 0.17f, 0, 0, 0.27f, 0.53f, 0.13f, 0, 0, 0, 0, 0, 1, 0}); break;
            case 7: matrix.setScale(1.12f, 0.94f, 1f, 1); break;
            default: break;
        }
        return matrix;
    }

    @Override
    public void enterEdit() {
        filter = 0;
        filteredBitmap = null;
        filterAdapter.selectedPosition = 0;
        filterAdapter.notifyDataSetChanged();
        activity.findViewById(R.id.filter_seekbar_layout).setVisibility(View.VISIBLE);
        alphaBar = activity.findViewById(R.id.filter_alpha_seekbar);
        // The listener is taken off while the bar is set to 100, so this reset does not run
        // preview; it is put back afterwards.
        alphaBar.setOnSeekBarChangeListener(null);
        alphaBar.setProgress(100);
        alphaBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onItemClick(int position) {
        filter = position;
        preview();
    }

    /** The filtered picture drawn over the picture at the bar's opacity. */
    private void preview() {
        Bitmap source = activity.currentBitmap;
        // The copy starts as the unfiltered picture, so drawing the filtered source over it at
        // partial opacity blends the two: at 100 only filtered colours remain, at 0 the picture is
        // unchanged.
        filteredBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filter(filter)));
        // Bar 0..100 becomes paint alpha 0..255 with integer division, e.g. 50 gives 50 * 255 /
        // 100 = 127.
        paint.setAlpha(alphaBar.getProgress() * 255 / 100);
        new Canvas(filteredBitmap).drawBitmap(source, 0, 0, paint);
        activity.mainImage.setImageBitmap(filteredBitmap);
    }

    public void applyFilter() {
        // Still null when no preview was built since enterEdit, so applying without a tap or bar
        // move leaves the picture as it is.
        if (filteredBitmap != null) {
            activity.setResultBitmap(filteredBitmap);
        }
        exitEdit();
    }

    @Override
    public void exitEdit() {
        activity.findViewById(R.id.filter_seekbar_layout).setVisibility(View.GONE);
        activity.filterAlphaText.setVisibility(View.GONE);
        filteredBitmap = null;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Runs for every progress change, not only the user's.
        activity.filterAlphaText.setVisibility(View.VISIBLE);
        activity.filterAlphaText.setText(String.valueOf(progress));
        preview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}

/*
 * Turns each row of artColors into a preview cell and reports the tapped row number to an
 * OnArtItemClickListener. The base class rings the chosen cell. The base gets a null colour array
 * because showCell, onCellClick and getItemCount, its only readers of that array, are all replaced
 * here.
 */
package com.example.fontlibs;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.lorlalin.background.editor.R;

/** Art styles: cell 0 none, then 23 presets applied by FontTextSticker.applyBackgroundStyle. */
public class FontTextArtItemAdapter extends FontCellAdapter {
    public interface OnArtItemClickListener {
        void onArtItemClick(int position);
    }

    /** Per style: text, stroke, label, gradient start and end colours (0: none). */
    public static final int[][] artColors = {{0, 0, 0, 0, 0},
            {Color.BLACK, Color.WHITE, -15204356, 0, 0}, {Color.BLACK, Color.WHITE, -59401, 0, 0},
            {Color.BLACK, Color.WHITE, -3817, 0, 0}, {Color.WHITE, 0, -35494, 0, 0}, {Color.WHITE, 0, -434945, 0, 0},
            {Color.WHITE, 0, -11056385, 0, 0}, {Color.WHITE, 0, -10682440, 0, 0}, {Color.WHITE, 0, -8092, -8947969, -5362447},
            {Color.WHITE, 0, -1822465, -15872769, -12099329}, {Color.WHITE, 0, -13715201, -340958, -510464},
            {Color.WHITE, 0, -11518209, -773548, -92021}, {Color.WHITE, Color.WHITE, -13172749, -3611654, -1694576},
            {Color.WHITE, Color.WHITE, -51592, -13651069, -15161237}, {Color.WHITE, Color.WHITE, -19900, -14028388, -16604679},
            {Color.WHITE, -4447517, -14811198, -4063799, -11012703}, {Color.WHITE, Color.WHITE, 0, -585729, -15542561},
            {Color.WHITE, Color.WHITE, 0, -3325809, -16166973}, {Color.WHITE, Color.WHITE, 0, -27828, -47280},
            {Color.WHITE, Color.WHITE, 0, -35699, -33361}, {Color.WHITE, -49525, 0, -5639713, -17477},
            {Color.WHITE, -50551, 0, -13062738, -3397286}, {Color.WHITE, -13919269, 0, -5730050, -1405555},
            {Color.WHITE, -34642, 0, -2574849, -14766440}};
    private OnArtItemClickListener listener;

    public FontTextArtItemAdapter(Context context) {
        super(context, null);
        // Starting at 0 rings "none" before any pick.
        selectedPosition = 0;
    }

    public void setOnArtItemClickListener(OnArtItemClickListener listener) {
        this.listener = listener;
    }

    /** "Aa" in the style's fill colour on its label colour. */
    @Override
    public void showCell(TextView cell, int position) {
        int[] c = artColors[position];
        if (position == 0) {
            // A fill of 0 is fully transparent, which paint shows as its grey cell.
            paint(cell, 0, context.getString(R.string.font_none), Color.WHITE, selectedPosition == 0);
        } else {
            // The fill falls back from the label colour to the stroke colour, and the text from
            // the gradient start to the text colour. For example, a row {WHITE, WHITE, 0, g1, g2}
            // has no label, so the cell is filled white with "Aa" in g1.
            paint(cell, c[2] != 0 ? c[2] : c[1], "Aa", c[3] != 0 ? c[3] : c[0], position == selectedPosition);
        }
    }

    @Override
    public void onCellClick(int position) {
        // The base onBindViewHolder has already set selectedPosition and redrawn the cells before
        // calling this.
        if (listener != null) {
            listener.onArtItemClick(position);
        }
    }

    @Override
    public int getItemCount() {
        return artColors.length;
    }
}

/*
 * A strip of fixed text-style presets, each drawn as an "Aa" cell from one row of styles. A tap
 * passes the cell's position to an OnStyleClickListener. It gives the base class a null colour
 * list and supplies its own count and cell drawing from styles.
 */
package com.example.fontlibs;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** Text style presets: a text colour with a stroke colour (0: none); cell 0 is plain white text. */
public class FontTextStyleAdapter extends FontCellAdapter {
    public interface OnStyleClickListener {
        void applyTextStyle(int position);
    }

    /**
     * Each row is {text colour, stroke colour}; for example row 3 is yellow text with a black
     * stroke. Listener positions index these rows, so reordering them changes what a position
     * applies.
     */
    public static final int[][] styles = {{Color.WHITE, 0}, {Color.WHITE, Color.BLACK}, {Color.BLACK, Color.WHITE},
            {Color.YELLOW, Color.BLACK}, {Color.WHITE, 0xFFFF3B30}, {Color.WHITE, 0xFF007AFF}, {0xFFFF2D55, Color.WHITE},
            {Color.BLACK, Color.YELLOW}};
    private OnStyleClickListener listener;

    public FontTextStyleAdapter(Context context) {
        super(context, null);
        // Starts with the plain white cell highlighted.
        selectedPosition = 0;
    }

    public void setOnStyleItemClickListener(OnStyleClickListener listener) {
        this.listener = listener;
    }

    /** "Aa" in the text colour on the stroke colour. */
    @Override
    public void showCell(TextView cell, int position) {
        // paint takes the stroke colour first, then the label and the text colour; the last
        // argument marks the highlighted cell.
        paint(cell, styles[position][1], "Aa", styles[position][0], position == selectedPosition);
    }

    @Override
    public void onCellClick(int position) {
        // With no listener set, taps do nothing.
        if (listener != null) {
            listener.applyTextStyle(position);
        }
    }

    @Override
    public int getItemCount() {
        return styles.length;
    }
}

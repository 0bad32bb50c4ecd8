/*
 * Sets the horizontal insets of each cell in a RecyclerView strip. The outer side of the first and
 * last cells gets edgeSpacing, and every inner side gets half of itemSpacing, so two neighbours
 * together leave one full gap.
 */
package com.example.fontlibs;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Gaps of a horizontal strip: itemSpacing between cells, edgeSpacing at both ends. */
public class FontVideoThumbSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int itemSpacing;
    public int edgeSpacing;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Integer halving truncates: with an itemSpacing of 5, each side gets 2 and the gaps come
        // out at 4.
        outRect.left = position == 0 ? edgeSpacing : itemSpacing / 2;
        // A single cell is both first and last, so it gets edgeSpacing on both sides.
        outRect.right = position == state.getItemCount() - 1 ? edgeSpacing : itemSpacing / 2;
    }
}

/*
 * A single index runs over both parts of the list. Positions 0 to 11 are the COLORS entries and
 * later positions map to FrameHelper.TEXTURES minus 12. selectedIndex starts at 0, so the first
 * colour is marked until a tap. A tap applies the fill to the fragment's borderView, and only
 * colour picks reach the listener.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.NonNull;

import com.brinelin.imageeditlibrary.editimage.fragment.BorderFragment;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;

/** The border page's fills: plain colours, white first, then the texture pictures, tiled. */
public class BorderBackgroundAdapter extends SwatchAdapter {
    /**
     * These are RGB hex codes without '#'; one is prepended before parsing.
     */
    public static final String[] COLORS = {"FFFFFF", "000000", "F7B935", "F44336", "E91E63", "9C27B0",
            "3F51B5", "2196F3", "4CAF50", "FFEB3B", "FF9800", "795548"};

    /** Told of a colour fill picked, after the border has it. */
    public interface OnColorChangeListener {
        default void onColorChanged(int color) {
        }
    }

    public final BorderFragment fragment;
    public int selectedIndex;
    private OnColorChangeListener listener;

    public BorderBackgroundAdapter(BorderFragment fragment) {
        this.fragment = fragment;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return COLORS.length + FrameHelper.TEXTURES.length;
    }

    @Override
    public void onBindViewHolder(@NonNull SwatchHolder holder, int position) {
        if (position < COLORS.length) {
            holder.image.setImageDrawable(new ColorDrawable(Color.parseColor("#" + COLORS[position])));
        } else {
            holder.image.setImageResource(FrameHelper.TEXTURES[position - COLORS.length]);
        }
        holder.setSelected(position == selectedIndex);
        holder.itemLayout.setOnClickListener(v -> {
            // The position is read at tap time. It is -1 while the item is being removed, and taps
            // are also dropped when the border view is missing.
            int index = holder.getAdapterPosition();
            if (index < 0 || fragment.borderView == null) return;
            selectedIndex = index;
            // All items are rebound so that the mark moves off the earlier pick.
            notifyDataSetChanged();
            if (index < COLORS.length) {
                int color = Color.parseColor("#" + COLORS[index]);
                fragment.borderView.setFillColor(color);
                if (listener != null) listener.onColorChanged(color);
            } else {
                // The texture index is the position minus the colour count. For example, position
                // 13 gives TEXTURES[1], decoded anew on each tap.
                fragment.borderView.setFillBitmap(BitmapFactory.decodeResource(v.getResources(), FrameHelper.TEXTURES[index - COLORS.length]));
            }
        });
    }
}

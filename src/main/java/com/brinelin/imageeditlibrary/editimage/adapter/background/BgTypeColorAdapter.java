/*
 * Items 0 to 2 are the labelled web search, gallery and transparent entries, drawn on a grey fill,
 * and items 3 to 16 are the fourteen COLORS. A tap passes the position as the type to
 * OnBackgroundSelectListener.onColorItemSelected, together with the colour code, or an empty
 * string for labelled items. Only types 2 and up become marked.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.background;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.NonNull;

import com.brinelin.imageeditlibrary.editimage.adapter.SwatchAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.SwatchHolder;
import com.lorlalin.background.editor.R;

import app.editor.image.edit.background.OnBackgroundSelectListener;

/**
 * The background tool's local list: the web search, a gallery photo, transparent, then plain
 * colours. An item's type is its position.
 */
public class BgTypeColorAdapter extends SwatchAdapter {
    public static final String[] COLORS = {"FFFFFF", "000000", "F44336", "E91E63", "9C27B0", "3F51B5", "2196F3",
            "00BCD4", "4CAF50", "8BC34A", "FFEB3B", "FF9800", "795548", "9E9E9E"};
    /**
     * This order fixes the type numbers: web is 0, gallery is 1 and transparent is 2.
     */
    private static final int[] LABELS = {R.string.bg_web, R.string.bg_gallery, R.string.bg_transparent};
    public Context context;
    public OnBackgroundSelectListener listener;
    /**
     * -1 means nothing is marked, which is also what clearSelection restores.
     */
    public int selectedPosition = -1;

    public BgTypeColorAdapter(Context context, OnBackgroundSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return LABELS.length + COLORS.length;
    }

    @Override
    public void onBindViewHolder(@NonNull SwatchHolder holder, int position) {
        boolean colour = position >= LABELS.length;
        holder.name.setText(colour ? "" : holder.itemView.getContext().getString(LABELS[position]));
        // A colour item's index is the position minus 3. For example, position 3 shows COLORS[0].
        holder.image.setImageDrawable(new ColorDrawable(colour ? Color.parseColor("#" + COLORS[position - LABELS.length]) : 0xFF5A5A5A));
        holder.setSelected(position == selectedPosition);
        holder.itemLayout.setOnClickListener(v -> {
            int type = holder.getAdapterPosition();
            if (listener == null || type < 0) return;
            // The web search and the gallery open other screens; the others become the background.
            if (type >= 2) {
                // Transparent counts here as well, so it is marked, though it passes an empty
                // colour code.
                selectedPosition = type;
                notifyDataSetChanged();
            }
            // The colour code goes out without a '#'.
            listener.onColorItemSelected(type, type >= LABELS.length ? COLORS[type - LABELS.length] : "");
        });
    }
}

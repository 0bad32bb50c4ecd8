/*
 * Shows the twelve COLORS as round swatches, with selectedPosition (-1 for none) drawn with a
 * thick accent ring. A tap marks its swatch and then reports its position and ARGB colour through
 * ColorListener.onColorSelected. The second constructor adapts the text tool's
 * OnColorSelectedListener. It forwards only onColorSelected, and onColorListChanged does nothing.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.base.common.util.DimenUtils;

/** A row of colour swatches; a tap picks the colour for the listener. */
public class ColorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are full ARGB values. setSelectedColor compares them exactly, so a colour that differs
     * only in alpha finds no swatch.
     */
    public static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFF7B935, 0xFFE53935, 0xFFFF7043, 0xFFFFEB3B,
            0xFF66BB6A, 0xFF26C6DA, 0xFF1E88E5, 0xFF8E5BFF, 0xFFEC407A, 0xFF8D6E63};
    public final Context context;
    public final DoodleColorListAdapter.ColorListener listener;
    /**
     * -1 means no swatch is marked.
     */
    public int selectedPosition = -1;

    public ColorListAdapter(Context context, DoodleColorListAdapter.ColorListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public ColorListAdapter(Context context, final DoodleColorListAdapter.OnColorSelectedListener listener) {
        this(context, new DoodleColorListAdapter.ColorListener() {
            @Override
            public void onColorListChanged(int color) {
            }

            @Override
            public void onColorSelected(int position, int color) {
                listener.onColorSelected(position, color);
            }
        });
    }

    /** Marks the colour's swatch, or none when the list lacks it. */
    public void setSelectedColor(int color) {
        // The mark is reset first, so a colour absent from COLORS leaves every swatch unmarked.
        selectedPosition = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                selectedPosition = i;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View swatch = new View(context);
        // Each swatch is a 30 dp square with a sixth of that as margin on every side. If dp2px
        // gives 90 px, that is 15 px per side.
        int size = DimenUtils.dp2px(30.0F);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 6, size / 6, size / 6, size / 6);
        swatch.setLayoutParams(params);
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int p) {
        final int position = p;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(COLORS[position]);
        // The marked swatch gets a 3 dp accent ring and every other swatch a 1 dp grey ring.
        circle.setStroke(DimenUtils.dp2px(position == selectedPosition ? 3.0F : 1.0F), position == selectedPosition ? 0xFFF7B935 : Color.GRAY);
        holder.itemView.setBackground(circle);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the swatch is bound, and the click uses it as is.
                selectedPosition = position;
                // Every swatch is redrawn, so the previous mark loses its thick ring.
                notifyDataSetChanged();
                listener.onColorSelected(position, COLORS[position]);
            }
        });
    }
}

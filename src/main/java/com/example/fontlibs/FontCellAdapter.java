package com.example.fontlibs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;

import app.base.common.util.DimenUtils;

import java.util.function.IntConsumer;

/**
 * A strip or grid of the text editor's small cells: each a rounded square with an optional word,
 * the selected one ringed in the accent colour. As it stands it is a colour strip that hands the
 * picked colour to onColor; the style and art grids show and pick their own cells.
 */
public class FontCellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The palette, hex without '#'. The background, stroke and shadow palettes start with "none". */
    public static final String[] PALETTE = {"FFFFFF", "000000", "FF3B30", "FF9500", "FFCC00", "34C759",
            "00C7BE", "007AFF", "5856D6", "AF52DE", "FF2D55", "8E8E93"};
    public static final String NONE = "00000000";

    public final Context context;
    public String[] colors;
    public int selectedPosition = -1;
    public IntConsumer onColor;

    public FontCellAdapter(Context context, String[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public static String[] withNone(String[] colors) {
        String[] result = new String[colors.length + 1];
        result[0] = NONE;
        System.arraycopy(colors, 0, result, 1, colors.length);
        return result;
    }

    /** Shows the cell at position: a colour swatch; the transparent "none" entry says so. */
    public void showCell(TextView cell, int position) {
        int color = Color.parseColor("#" + colors[position]);
        paint(cell, color, Color.alpha(color) == 0 ? context.getString(R.string.font_none) : null, Color.WHITE, position == selectedPosition);
    }

    /** The cell at position was picked. */
    public void onCellClick(int position) {
        if (onColor != null) {
            onColor.accept(Color.parseColor("#" + colors[position]));
        }
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    /** Fills the cell: fill colour, word (or none) in textColor, ring when selected. */
    public void paint(TextView cell, int fill, String word, int textColor, boolean selected) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(DimenUtils.dpToPx(6));
        shape.setColor(Color.alpha(fill) == 0 ? 0xFF5A5A5A : fill);
        shape.setStroke(DimenUtils.dpToPx(selected ? 3 : 1), selected ? context.getColor(R.color.accent_color) : Color.GRAY);
        cell.setBackground(shape);
        cell.setText(word);
        cell.setTextColor(textColor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        int size = DimenUtils.dpToPx(40);
        cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(12);
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        showCell((TextView) holder.itemView, position);
        holder.itemView.setOnClickListener(view -> {
            selectedPosition = holder.getBindingAdapterPosition();
            notifyDataSetChanged();
            onCellClick(selectedPosition);
        });
    }
}

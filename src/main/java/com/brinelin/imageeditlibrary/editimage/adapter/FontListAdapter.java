/*
 * Lists FontConstants.fontNames, one TextView per name, drawn in the typeface FontUtils returns
 * for that position; the marked entry is shown in the accent colour. A tap marks the entry and
 * then calls onFontSelected with the position and the name. The second constructor adapts
 * OnFontSelectedListener, forwarding onFontSelected unchanged and routing applyFontByIndex to
 * onFontIndexSelected. A tap itself never calls applyFontByIndex.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.base.common.util.DimenUtils;
import core.image.edit.module.resource.font.FontConstants;
import core.image.edit.module.resource.font.FontUtils;

/** The fonts, each name shown in its own typeface; a tap picks the font for the listener. */
public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final FontListener listener;
    /** The screen the list is shown in. */
    public Activity activity;
    /**
     * -1 means no entry is marked.
     */
    public int selectedPosition = -1;

    /** Told of the font picked: by position and family name, or by position alone. */
    public interface FontListener {
        void onFontSelected(int position, String fontName);

        void applyFontByIndex(int index);
    }

    /** The text tool's form of it. */
    public interface OnFontSelectedListener {
        void onFontSelected(int position, String fontName);

        void onFontIndexSelected(int index);
    }

    public FontListAdapter(Context context, FontListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public FontListAdapter(Context context, final OnFontSelectedListener listener) {
        this(context, new FontListener() {
            @Override
            public void onFontSelected(int position, String fontName) {
                listener.onFontSelected(position, fontName);
            }

            @Override
            public void applyFontByIndex(int index) {
                listener.onFontIndexSelected(index);
            }
        });
    }

    /** Marks the family's entry, or none when the list lacks it. */
    public void setSelectedFont(String fontName) {
        // indexOf needs an exact, case-sensitive match and gives -1 for a name not in the list,
        // which leaves nothing marked.
        setSelectedFont(java.util.Arrays.asList(FontConstants.fontNames).indexOf(fontName));
    }

    /**
     * The value is not range-checked; one that matches no position simply marks nothing.
     */
    public void setSelectedFont(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return FontConstants.fontNames.length;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView name = new TextView(context);
        // Each entry is as wide as its name plus 10 dp of padding on each side, and as tall as the
        // list.
        name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        name.setGravity(Gravity.CENTER);
        name.setPadding(DimenUtils.dp2px(10.0F), 0, DimenUtils.dp2px(10.0F), 0);
        // The one-argument setTextSize takes scaled pixels, so the size is 15 sp.
        name.setTextSize(15);
        return new RecyclerView.ViewHolder(name) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int p) {
        final int position = p;
        TextView name = (TextView) holder.itemView;
        name.setText(FontConstants.fontNames[position]);
        // The same position indexes both the name list and FontUtils' typefaces, so the two must
        // stay in the same order.
        name.setTypeface(FontUtils.getTypeface(context, position));
        name.setTextColor(position == selectedPosition ? 0xFFF7B935 : Color.WHITE);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mark and the redraw come before the listener is told.
                setSelectedFont(position);
                listener.onFontSelected(position, FontConstants.fontNames[position]);
            }
        });
    }
}

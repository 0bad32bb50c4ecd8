/*
 * A base adapter that inflates item_effect for each entry of items and leaves binding and taps to
 * subclasses. The static bind helper fills an item view's thumbnail, name and selection colours.
 */
package com.example.effectlibrary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;

import java.util.List;

import shared.effect.core.EffectItem;

/** A list of effect items, each shown by bind() in the item_effect layout. */
public abstract class EffectItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<EffectItem> items;

    EffectItemAdapter(List<EffectItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false)) {
        };
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Shows an effect item: its art and name, on the accent colour when it is selected. */
    static void bind(View view, EffectItem item, boolean selected) {
        // Art -1 marks an item with no built-in drawable. Its thumbnail is left as it is, for the
        // caller to set, as EffectAdapter does in store mode.
        if (item.drawable != -1) {
            ((ImageView) view.findViewById(R.id.effect_thumb)).setImageResource(item.drawable);
        }
        TextView name = view.findViewById(R.id.effect_name);
        name.setText(item.name);
        // A selected item gets dark text on the accent background. The others get the white text
        // colour on a transparent background (0).
        name.setTextColor(selected ? 0xFF202020 : ContextCompat.getColor(view.getContext(), R.color.white_text_color));
        view.setBackgroundColor(selected ? ContextCompat.getColor(view.getContext(), R.color.accent_color) : 0);
    }
}

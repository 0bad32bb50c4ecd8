/*
 * Binds each effect item of one row and reports taps, by position, to an OnItemClickListener. An
 * item shows as selected only when hasSelection is set and its position equals selectedPosition.
 */
package com.example.effectlibrary;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import shared.effect.core.EffectItem;

/**
 * One row of effects on VagueActivity. hasSelection tells that the selected effect is in this row,
 * at selectedPosition.
 */
public class RvBtnAdapter extends EffectItemAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public final VagueActivity activity;
    public boolean hasSelection;
    public int selectedPosition;
    public OnItemClickListener listener;

    public RvBtnAdapter(VagueActivity activity, List<EffectItem> items) {
        super(items);
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind(holder.itemView, items.get(position), hasSelection && selectedPosition == position);
        holder.itemView.setOnClickListener(view -> {
            // The position is read at tap time rather than captured at bind, so it stays right
            // after items move. NO_POSITION, returned while the adapter has no place for the item,
            // is ignored, as is a tap with no listener.
            int at = holder.getBindingAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                listener.onItemClick(at);
            }
        });
    }
}

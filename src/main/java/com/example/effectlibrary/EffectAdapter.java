/*
 * Adds selection and taps to EffectItemAdapter for EffectActivity's effect grid. selectedStates
 * holds one flag per item, all false at the start. A tap sets only the tapped flag, rebinds every
 * item, and passes the view, the position and the item's name to the listener. In storeMode, the
 * item whose drawable is -1 gets its thumbnail decoded from EffectActivity.storeThumbPath at bind
 * time, because bind leaves such items without art.
 */
package com.example.effectlibrary;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;

import java.util.ArrayList;
import java.util.List;

import shared.effect.core.EffectItem;

/**
 * The effect grid of EffectActivity; selectedStates marks the selected item. In storeMode the
 * store effect (art -1) shows the thumbnail that the store handed back.
 */
public class EffectAdapter extends EffectItemAdapter {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, String name);
    }

    public final EffectActivity activity;
    public final List<Boolean> selectedStates = new ArrayList<>();
    public boolean storeMode;
    public OnItemClickListener listener;

    public EffectAdapter(EffectActivity activity, List<EffectItem> items) {
        super(items);
        this.activity = activity;
        for (int i = 0; i < items.size(); i++) {
            selectedStates.add(false);
        }
    }

    public void setOnRecyclerItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EffectItem item = items.get(position);
        // The size check lets items past the flag list bind as unselected instead of indexing out
        // of range.
        bind(holder.itemView, item, position < selectedStates.size() && selectedStates.get(position));
        if (storeMode && item.drawable == -1) {
            ((ImageView) holder.itemView.findViewById(R.id.effect_thumb)).setImageBitmap(BitmapFactory.decodeFile(EffectActivity.storeThumbPath));
        }
        holder.itemView.setOnClickListener(view -> {
            int at = holder.getBindingAdapterPosition();
            // A holder that is no longer bound to a position ignores the tap.
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            for (int i = 0; i < selectedStates.size(); i++) {
                selectedStates.set(i, i == at);
            }
            // The whole list is refreshed because the previous selection, wherever it is, must
            // lose its highlight.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemClick(view, at, items.get(at).name);
            }
        });
    }
}

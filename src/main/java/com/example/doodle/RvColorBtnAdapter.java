/*
 * Shows each entry of items, colour ints here, as a 36dp square item whose look showItem sets, and
 * keeps one selected position. onCreateViewHolder sizes the view that createItemView returns.
 * onBindViewHolder draws the item ringed or plain and attaches a click handler that moves the
 * selection, redraws the old and new items, then reports the new position to the listener.
 * RvSCImageAdapter overrides the two hooks to show stamp thumbnails instead of swatches.
 */
package com.example.doodle;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;

import app.base.common.util.DimenUtils;

import java.util.List;

/** The doodle screen's colour strip: a round swatch a colour; the chosen one is ringed. */
public class RvColorBtnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnRecyclerItemClickListener {
        void onItemClick(int position);
    }

    public final MappingActivity activity;
    public final List<Integer> items;
    private OnRecyclerItemClickListener listener;
    /**
     * -1 means nothing is chosen, so no item is highlighted until the first tap.
     */
    private int selected = -1;

    public RvColorBtnAdapter(MappingActivity activity, List<Integer> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    public View createItemView() {
        return new View(activity);
    }

    public void showItem(View view, int position, boolean chosen) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(items.get(position));
        // A chosen swatch gets a 3dp ring in the accent colour; the others get a 1dp grey one.
        swatch.setStroke(DimenUtils.dpToPx(chosen ? 3 : 1), chosen ? activity.getColor(R.color.accent_color) : Color.GRAY);
        view.setBackground(swatch);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createItemView();
        int size = DimenUtils.dpToPx(36);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // Each edge gets a sixth of the side, so at a density of 2 a 72px item has 12px margins.
        params.setMargins(size / 6, size / 6, size / 6, size / 6);
        view.setLayoutParams(params);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        showItem(holder.itemView, position, position == selected);
        holder.itemView.setOnClickListener(view -> {
            // The old position is redrawn first so it loses its ring. The new one is read at click
            // time, because the holder may have moved since it was bound.
            notifyItemChanged(selected);
            selected = holder.getBindingAdapterPosition();
            notifyItemChanged(selected);
            if (listener != null) {
                listener.onItemClick(selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

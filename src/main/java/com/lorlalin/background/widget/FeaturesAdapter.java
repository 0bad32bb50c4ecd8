/*
 * The grid is driven entirely by the static FEATURES list: getItemCount is its size, and a
 * position is simply an index into it, both for binding and for taps. The click listener is
 * attached once, when a holder is created, and looks up the holder's current position only when
 * the tap happens. A recycled holder therefore always reports the feature it shows at that moment.
 * The adapter keeps no selection or other state of its own.
 */
package com.lorlalin.background.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;

import java.util.Arrays;
import java.util.List;

import app.cutout.home.feature.FeatureItem;

/** The home screen's feature grid: a card for each feature; a tap hands its item to the listener. */
public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.Holder> {
    public interface OnFeatureSelectedListener {
        void onFeatureSelected(FeatureItem item);
    }

    /**
     * The order of this list is the order of the grid. Arrays.asList gives a fixed-size list, so
     * entries can be replaced but not added or removed.
     */
    public static final List<FeatureItem> FEATURES = Arrays.asList(
            new FeatureItem(R.string.feature_snow, R.drawable.feature_snow, 1, "fun", "snow"),
            new FeatureItem(R.string.feature_poster, R.drawable.feature_poster, 1, "fun", "poster"),
            new FeatureItem(R.string.feature_outline, R.drawable.feature_outline, 0, "edit", "outline"),
            new FeatureItem(R.string.feature_light, R.drawable.feature_light, 0, "edit", "light"),
            new FeatureItem(R.string.feature_halo, R.drawable.feature_halo, 2, "effect", "hl"),
            new FeatureItem(R.string.feature_atmosphere, R.drawable.feature_atmosphere, 0, "effect", "sa"),
            new FeatureItem(R.string.feature_chromatism, R.drawable.feature_chromatism, 1, "effect", "gl"),
            new FeatureItem(R.string.feature_hue, R.drawable.feature_hue, 0, "edit", "adjust", "hue"),
            new FeatureItem(R.string.feature_shape, R.drawable.feature_shape, 1, "edit", "shape"),
            new FeatureItem(R.string.feature_creative, R.drawable.feature_creative, 2, "creative", "background"),
            new FeatureItem(R.string.feature_spiral, R.drawable.feature_spiral, 0, "spiral"),
            new FeatureItem(R.string.feature_idphoto, R.drawable.feature_idphoto, 0, "idphoto"),
            new FeatureItem(R.string.feature_sticker, R.drawable.feature_sticker, 0, "sticker"),
            new FeatureItem(R.string.feature_filter, R.drawable.feature_filter, 0, "filter"));

    private final Context context;
    private final OnFeatureSelectedListener listener;

    public FeaturesAdapter(Context context, OnFeatureSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_feature, parent, false));
        // One listener is attached per holder instead of one per bind.
        holder.itemView.setOnClickListener(view -> {
            // The position is read at tap time, not captured at creation, because the holder may
            // since have been rebound to another feature.
            int position = holder.getBindingAdapterPosition();
            // NO_POSITION comes back while the holder is not bound to an adapter position, and
            // such a tap is ignored instead of indexing the list with -1.
            if (position != RecyclerView.NO_POSITION) {
                listener.onFeatureSelected(FEATURES.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Position maps straight to an index in FEATURES, with no filtering or offset.
        FeatureItem item = FEATURES.get(position);
        holder.cover.setImageResource(item.cover);
        holder.title.setText(item.title);
    }

    @Override
    public int getItemCount() {
        return FEATURES.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        Holder(View view) {
            super(view);
            cover = view.findViewById(R.id.feature_cover);
            title = view.findViewById(R.id.feature_title);
        }
    }
}

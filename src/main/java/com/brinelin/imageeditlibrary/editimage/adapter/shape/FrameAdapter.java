/*
 * Shows SHAPE_COUNT frames decoded from the files ShapeResourceUtils names and highlights
 * selectedPosition. A tap records the new position, redraws the list and calls
 * host.applyFrameIndex. Subclasses change only the count and bindThumb.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.shape;

import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.brinelin.imageeditlibrary.editimage.adapter.SwatchAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.SwatchHolder;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameFragment;

import lib.editor.core.module.resource.shape.ShapeResourceUtils;

/** The frame page's downloaded shape frames; a pick goes to the page's applyFrameIndex. */
public class FrameAdapter extends SwatchAdapter {
    public FrameFragment host;
    /**
     * An int field starts at 0, so the first item is highlighted before any tap.
     */
    public int selectedPosition;

    public FrameAdapter(FrameFragment host) {
        this.host = host;
    }

    @Override
    public int getItemCount() {
        return ShapeResourceUtils.SHAPE_COUNT;
    }

    /** Shows frame position's picture. */
    protected void bindThumb(SwatchHolder holder, int position) {
        // The whole file is decoded with no sampling; decodeFile returns null for a missing file,
        // leaving the image empty.
        holder.image.setImageBitmap(BitmapFactory.decodeFile(ShapeResourceUtils.getShapePath(holder.itemView.getContext(), position)));
    }

    @Override
    public void onBindViewHolder(@NonNull SwatchHolder holder, int position) {
        bindThumb(holder, position);
        holder.setSelected(position == selectedPosition);
        holder.itemLayout.setOnClickListener(v -> {
            // Read at click time, so a negative index means the item is no longer in the adapter.
            int index = holder.getAdapterPosition();
            if (index < 0 || host == null) return;
            selectedPosition = index;
            // A full refresh redraws the previously highlighted item without its highlight.
            notifyDataSetChanged();
            host.applyFrameIndex(index);
        });
    }
}

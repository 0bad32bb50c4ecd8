/*
 * A base for the swatch lists: each subclass supplies only the item count and the binding. Every
 * item is inflated as a SwatchHolder.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A list of the editor's swatches (item_edit_swatch). */
public abstract class SwatchAdapter extends RecyclerView.Adapter<SwatchHolder> {
    @NonNull
    @Override
    public SwatchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SwatchHolder(parent);
    }
}

/*
 * Inflates item_edit_swatch once per holder and keeps its parts, so binding never searches the
 * view again.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;

/** The holder of one item of the editor's background, border and frame lists (item_edit_swatch). */
public class SwatchHolder extends RecyclerView.ViewHolder {
    public final View itemLayout, select;
    public final ImageView image, download;
    public final TextView name;

    public SwatchHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the item itself. The parent is passed so
        // the item gets proper layout params.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_swatch, parent, false));
        itemLayout = itemView;
        image = itemView.findViewById(R.id.swatch_image);
        name = itemView.findViewById(R.id.swatch_name);
        download = itemView.findViewById(R.id.swatch_download);
        select = itemView.findViewById(R.id.swatch_select);
    }

    /** Shows the item as picked or not. */
    public void setSelected(boolean selected) {
        // INVISIBLE keeps the mark's space, so an item does not change size when it is picked.
        select.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}

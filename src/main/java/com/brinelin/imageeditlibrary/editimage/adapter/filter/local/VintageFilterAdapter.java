/*
 * Lists vintage filters named by vintage_filters, using each position as the index into
 * PhotoProcessing.filterPhoto. Previews filter a copy of the thumbnail; taps hand only the index
 * and name to applyVintageFilter.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.local;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.lorlalin.background.editor.R;

import lib.imageedit.editor.module.ui.filter.adapter.FilterAdapterBase;

/** The built-in vintage filters, worked by PhotoProcessing by their index in the list. */
public class VintageFilterAdapter extends FilterAdapterBase {
    public final FilterListFragment fragment;
    public final String[] names;

    public VintageFilterAdapter(Context context, Bitmap thumbnail, FilterListFragment fragment) {
        super(context, thumbnail);
        this.fragment = fragment;
        names = context.getResources().getStringArray(R.array.vintage_filters);
    }

    @Override
    public int getItemCount() {
        // The count comes from the names alone. filterPhoto handles only indices 1 to 8 and
        // returns null for any other, including 0.
        return names.length;
    }

    @Override
    public String getName(int position) {
        return names[position];
    }

    @Override
    public Bitmap makePreview(Bitmap thumbnail, int position) {
        // A copy is needed because filterPhoto overwrites the pixels of the bitmap it gets.
        return PhotoProcessing.filterPhoto(thumbnail.copy(Bitmap.Config.ARGB_8888, true), position);
    }

    @Override
    public void onItemClick(int position) {
        fragment.applyVintageFilter(position, names[position]);
    }
}

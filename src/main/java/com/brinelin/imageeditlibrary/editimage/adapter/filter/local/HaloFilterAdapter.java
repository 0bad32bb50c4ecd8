package com.brinelin.imageeditlibrary.editimage.adapter.filter.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.lorlalin.background.editor.R;

import lib.imageedit.editor.module.store.download.FilterConfig;

/** The halo filters of the downloaded halo pack: light laid over the photo in screen mode. */
public class HaloFilterAdapter extends ArtFilterAdapter {

    public HaloFilterAdapter(Context context, Bitmap thumbnail, FilterListFragment fragment) {
        super(context, thumbnail, fragment, FilterConfig.haloDir(context), R.array.halo_filters, PorterDuff.Mode.SCREEN);
    }

    @Override
    public void onItemClick(int position) {
        fragment.applyHaloFilter(filtered(position), position, names[position]);
    }
}

/*
 * Lists fixed colour-cast filters, each item backed by one ImageEffect and labelled by
 * fruit_filters. Previews apply the effect to a copy of the thumbnail. Taps pass the effect object
 * itself to applyFruitFilter, so the full-size work happens in the fragment.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.local;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.lorlalin.background.editor.R;

import lib.imageedit.editor.module.ui.filter.adapter.FilterAdapterBase;
import lib.lut.filter.effect.ImageEffect;

/** The built-in fruit filters: a colour cast each, in the order of R.array.fruit_filters. */
public class FruitFilterAdapter extends FilterAdapterBase {
    /**
     * Entries line up by index with R.array.fruit_filters; entry 0 is null for the original.
     */
    public static final ImageEffect[] EFFECTS = {
            null,
            new ImageEffect(0xFFFFE95C, 0.35f, 1.1f, 1.05f),  // lemon
            new ImageEffect(0xFFFFB48C, 0.35f, 1.0f, 0.95f),  // peach
            new ImageEffect(0xFFFF5A6E, 0.3f, 1.2f, 1.1f),    // cherry
            new ImageEffect(0xFFB070FF, 0.3f, 1.1f, 1.05f),   // grape
            new ImageEffect(0xFF9CE65A, 0.3f, 1.1f, 1.0f),    // kiwi
            new ImageEffect(0xFFFFA030, 0.4f, 1.25f, 1.1f),   // orange
            new ImageEffect(0xFF6E8CFF, 0.3f, 0.9f, 1.05f),   // blueberry
            new ImageEffect(0xFFFFF4E6, 0.3f, 0.6f, 0.9f),    // coconut
    };
    public final FilterListFragment fragment;
    public final String[] names;

    public FruitFilterAdapter(Context context, Bitmap thumbnail, FilterListFragment fragment) {
        super(context, thumbnail);
        this.fragment = fragment;
        names = context.getResources().getStringArray(R.array.fruit_filters);
    }

    @Override
    public int getItemCount() {
        // Taking the smaller length keeps both names and EFFECTS in range if one array grows.
        return Math.min(names.length, EFFECTS.length);
    }

    @Override
    public String getName(int position) {
        return names[position];
    }

    @Override
    public Bitmap makePreview(Bitmap thumbnail, int position) {
        // Works on a mutable copy so the shared thumbnail is not changed for the other items.
        return EFFECTS[position].apply(thumbnail.copy(Bitmap.Config.ARGB_8888, true));
    }

    @Override
    public void onItemClick(int position) {
        // Position 0 passes a null effect.
        fragment.applyFruitFilter(EFFECTS[position], position, names[position]);
    }
}

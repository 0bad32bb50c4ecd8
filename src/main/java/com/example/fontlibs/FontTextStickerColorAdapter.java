/*
 * A colour strip over the shared PALETTE; a tapped colour reaches an OnStickerColorClickListener
 * through its applyTextColor method.
 */
package com.example.fontlibs;

import android.content.Context;

/** The text colour strip. */
public class FontTextStickerColorAdapter extends FontCellAdapter {
    public interface OnStickerColorClickListener {
        void applyTextColor(int color);
    }

    public FontTextStickerColorAdapter(Context context) {
        super(context, PALETTE);
    }

    public void setOnColorItemClickListener(OnStickerColorClickListener listener) {
        // Wraps the listener as the base class's onColor hook. A new call replaces the old
        // listener, and a null listener throws NullPointerException here.
        onColor = listener::applyTextColor;
    }
}

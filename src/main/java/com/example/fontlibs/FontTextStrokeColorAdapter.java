/*
 * A colour strip built from withNone(PALETTE) rather than PALETTE itself; a tapped colour reaches
 * an OnStrokeColorClickListener through its applyStrokeColor method.
 */
package com.example.fontlibs;

import android.content.Context;

/** The stroke colour strip. */
public class FontTextStrokeColorAdapter extends FontCellAdapter {
    public interface OnStrokeColorClickListener {
        void applyStrokeColor(int color);
    }

    public FontTextStrokeColorAdapter(Context context) {
        super(context, withNone(PALETTE));
    }

    public void setOnColorItemClickListener(OnStrokeColorClickListener listener) {
        // Wraps the listener as onColor. Setting it again replaces the previous one, and a null
        // listener throws NullPointerException when the method reference is made.
        onColor = listener::applyStrokeColor;
    }
}

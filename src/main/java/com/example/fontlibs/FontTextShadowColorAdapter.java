/*
 * Shows the palette with a "none" cell first and hands each pick, as an int colour, to an
 * OnShadowColorClickListener; the none cell gives 0.
 */
package com.example.fontlibs;

import android.content.Context;

/** The shadow colour strip. */
public class FontTextShadowColorAdapter extends FontCellAdapter {
    public interface OnShadowColorClickListener {
        void applyShadowColor(int color);
    }

    public FontTextShadowColorAdapter(Context context) {
        super(context, withNone(PALETTE));
    }

    public void setOnColorItemClickListener(OnShadowColorClickListener listener) {
        // The listener must not be null, as a method reference on null throws NullPointerException
        // here.
        onColor = listener::applyShadowColor;
    }
}

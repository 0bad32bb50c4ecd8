/*
 * Shows the palette with a "none" cell first and hands each pick, as an int colour, to an
 * OnBackgroundColorClickListener; the none cell gives 0.
 */
package com.example.fontlibs;

import android.content.Context;

/** The label (background) colour strip. */
public class FontTextBackgroundColorAdapter extends FontCellAdapter {
    public interface OnBackgroundColorClickListener {
        void applyBackgroundColor(int color);
    }

    public FontTextBackgroundColorAdapter(Context context) {
        super(context, withNone(PALETTE));
    }

    public void setOnColorItemClickListener(OnBackgroundColorClickListener listener) {
        // The listener must not be null, as a method reference on null throws NullPointerException
        // here.
        onColor = listener::applyBackgroundColor;
    }
}

package com.brinelin.imageeditlibrary.editimage.adapter;

/** The colour lists' listeners. */
public class DoodleColorListAdapter {
    /** Told of the colour picked in a colour list. */
    public interface ColorListener {
        void onColorListChanged(int color);

        void onColorSelected(int position, int color);
    }
}

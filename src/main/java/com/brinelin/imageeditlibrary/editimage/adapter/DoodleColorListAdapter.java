package com.brinelin.imageeditlibrary.editimage.adapter;

/** The colour lists' listeners. */
public class DoodleColorListAdapter {
    /** Told of the colour picked in a colour list. */
    public interface ColorListener {
        void onColorListChanged(int color);

        void onColorSelected(int position, int color);
    }

    /** The text tool's form of it. */
    public interface OnColorSelectedListener {
        void onColorSelected(int position, int color);

        void onColorItemClick(int colorId);
    }

    /** The doodle tool's: the colour picker, and a colour picked. */
    public interface OnColorItemListener {
        void onColorPickerClick(int position);

        void onColorClick(int imageId, int position);
    }
}

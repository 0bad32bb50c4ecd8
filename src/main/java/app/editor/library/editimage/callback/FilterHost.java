package app.editor.library.editimage.callback;

import android.graphics.drawable.BitmapDrawable;

import lib.lut.filter.effect.ImageEffect;

/** The screen that the filter lists hand the picked filter to. */
public interface FilterHost {
    void applyArtFilter(BitmapDrawable drawable, int id, String filterName);

    void applyHaloFilter(BitmapDrawable drawable, int id, String filterName);

    void applyFruitFilter(ImageEffect filter, int id, String filterName);

    void sendEditError();
}

package lib.lut.filter.effect;

import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.filter.photofilters.imageprocessors.NativeImageProcessor;

/** A fruit filter: a contrast tone table, a saturation and a colour cast, worked on the pixels. */
public class ImageEffect {
    public final int color;
    public final float amount, saturation, contrast;

    public ImageEffect(int color, float amount, float saturation, float contrast) {
        this.color = color;
        this.amount = amount;
        this.saturation = saturation;
        this.contrast = contrast;
    }

    /** Filters the mutable bitmap in place and returns it. */
    public Bitmap apply(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] table = PhotoProcessing.curve(contrast, 0, 0, 255);
        NativeImageProcessor.applyCurves(px, table, table, table);
        NativeImageProcessor.saturate(px, saturation);
        NativeImageProcessor.tint(px, color, amount);
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        return bitmap;
    }
}

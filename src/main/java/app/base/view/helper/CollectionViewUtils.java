package app.base.view.helper;

import android.content.Context;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.base.common.util.DimenUtils;

/** Small static helpers for views, text and lists that the screens share. */
public class CollectionViewUtils {
    /** Tints an image with a colour resource. */
    public static void tintImage(Context context, int colorRes, ImageView image) {
        image.setColorFilter(ContextCompat.getColor(context, colorRes));
    }

    /** The width of one of columns cells across the screen, less margins of dp in all. */
    public static int cellWidth(float dp, int screenWidth, int columns) {
        return (screenWidth - DimenUtils.dpToPx(dp)) / columns;
    }

    public static int itemWidth(float dp, int screenWidth, int columns) {
        return cellWidth(dp, screenWidth, columns);
    }
}

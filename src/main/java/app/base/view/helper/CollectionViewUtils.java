package app.base.view.helper;

import android.content.Context;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/** Small static helpers for views, text and lists that the screens share. */
public class CollectionViewUtils {
    /** Tints an image with a colour resource. */
    public static void tintImage(Context context, int colorRes, ImageView image) {
        image.setColorFilter(ContextCompat.getColor(context, colorRes));
    }
}

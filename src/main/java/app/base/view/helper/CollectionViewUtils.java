package app.base.view.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/** Small static helpers for views, text and lists that the screens share. */
public class CollectionViewUtils {
    /** Tints an image with a colour resource. */
    public static void tintImage(Context context, int colorRes, ImageView image) {
        image.setColorFilter(ContextCompat.getColor(context, colorRes));
    }

    /** Inflates the layout with the context of the given view. */
    public static View inflate(ViewGroup host, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(host.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}

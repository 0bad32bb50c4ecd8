package app.base.view.helper;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Small static helpers for views, text and lists that the screens share. */
public class CollectionViewUtils {
    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder(text);
    }

    /** The prefix, the current time in the given format, and the extension: IMG_20240131_101500.jpg. */
    public static String buildFileName(SimpleDateFormat format, StringBuilder prefix, String extension) {
        return prefix.append(format.format(new Date())).append(extension).toString();
    }

    public static String joinPath(StringBuilder builder, String separator, String name) {
        return builder.append(separator).append(name).toString();
    }

    public static void setTextColorRes(Context context, int colorRes, TextView textView) {
        textView.setTextColor(ContextCompat.getColor(context, colorRes));
    }
}

package app.base.view.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.common.util.DimenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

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

    public static int computeItemSize(float dp, int screenWidth, int columns) {
        return cellWidth(dp, screenWidth, columns);
    }

    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }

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

    public static String buildPathString(StringBuilder builder, String separator, String name) {
        return joinPath(builder, separator, name);
    }

    public static void setTextColorRes(Context context, int colorRes, TextView textView) {
        textView.setTextColor(ContextCompat.getColor(context, colorRes));
    }

    // The same helpers under the names the beauty screen calls.

    public static StringBuilder builderOf(String text) {
        return newStringBuilder(text);
    }

    public static String appendTimestamp(SimpleDateFormat format, StringBuilder prefix, String extension) {
        return buildFileName(format, prefix, extension);
    }

    public static String appendDateAndFinish(SimpleDateFormat format, StringBuilder prefix, String extension) {
        return buildFileName(format, prefix, extension);
    }

    public static String appendAndFinish(StringBuilder builder, String separator, String name) {
        return joinPath(builder, separator, name);
    }

    public static void appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
    }

    /** The item at index, counted from the end when negative: -1 is the last. */
    public static Object getWithOffset(java.util.List<?> list, int index) {
        return list.get(index < 0 ? list.size() + index : index);
    }

    /** Same as newStringBuilder. */
    public static StringBuilder newBuilder(String start) {
        return newStringBuilder(start);
    }

    /** The n-th element counted from the end: n = 1 is the last. */
    public static Object getFromEnd(List list, int n) {
        return list.get(list.size() - n);
    }

    /** Stores a boolean in the default preferences. */
    public static void putBoolean(Context context, String key, boolean value) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /** scale1 × value1 + scale2 × value2, rounded down. */
    public static int scaleAndAdd(float scale1, int value1, float scale2, int value2) {
        return (int) (scale1 * value1 + scale2 * value2);
    }
}

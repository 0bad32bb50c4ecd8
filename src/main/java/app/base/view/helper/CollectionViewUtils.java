package app.base.view.helper;

import app.base.common.util.DimenUtils;

/** Small static helpers for views, text and lists that the screens share. */
public class CollectionViewUtils {
    /** The width of one of columns cells across the screen, less margins of dp in all. */
    public static int cellWidth(float dp, int screenWidth, int columns) {
        return (screenWidth - DimenUtils.dpToPx(dp)) / columns;
    }

    public static int itemWidth(float dp, int screenWidth, int columns) {
        return cellWidth(dp, screenWidth, columns);
    }
}

package app.base.view.helper;

import java.util.List;

/** Small static helpers for views, text and lists that the screens share. */
public class CollectionViewUtils {
    /** The n-th element counted from the end: n = 1 is the last. */
    public static Object getFromEnd(List list, int n) {
        return list.get(list.size() - n);
    }

    /** scale1 × value1 + scale2 × value2, rounded down. */
    public static int scaleAndAdd(float scale1, int value1, float scale2, int value2) {
        return (int) (scale1 * value1 + scale2 * value2);
    }
}

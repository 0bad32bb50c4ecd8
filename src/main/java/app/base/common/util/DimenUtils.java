/*
 * Converts dp to pixels using the system display density, rounded to the nearest pixel; the other
 * three methods only pass through to dpToPx.
 */
package app.base.common.util;

import android.content.res.Resources;

/** Converts density-independent pixels to pixels of this display. */
public class DimenUtils {
    public static int dpToPx(float dp) {
        // Worked example: 10 dp at density 2.75 is 27.5, which rounds to 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int toPx(float dp) {
        return dpToPx(dp);
    }

    public static int toPixels(float dp) {
        return dpToPx(dp);
    }
}

package app.cutout.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The display's metrics as the app started, before the home screen scales the density so that
 * its layout spans 360 dp; the scaling is left out in a split window, which the screen's width
 * does not describe.
 */
public class DensityAdapter {
    public static final DisplayMetrics appDisplayMetrics = Resources.getSystem().getDisplayMetrics();
    public static final float appDensity = appDisplayMetrics.density;
    public static final float appScaledDensity = appDisplayMetrics.scaledDensity;

    public static boolean isAdaptationDisabled(Context context) {
        return Build.VERSION.SDK_INT >= 24 && context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }
}

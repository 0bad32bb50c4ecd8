package app.base.common.state;

import android.graphics.Bitmap;

/** State that the screens share while the app runs. */
public class AppState {
    public static boolean active;
    /** The cut-out the background tool hands to the outline and cut-out edit screens. */
    public static Bitmap cutoutBitmap;
}

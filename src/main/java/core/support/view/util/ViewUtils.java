/*
 * Sets a TextView's text colour from a colour resource, resolved against the given context.
 */
package core.support.view.util;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/** Small view helpers. */
public class ViewUtils {
    public static void setTextColorRes(Context context, int colorRes, TextView textView) {
        textView.setTextColor(ContextCompat.getColor(context, colorRes));
    }
}

/*
 * Fixes the range to red; clicking makes it current and loads its stored bar values.
 */
package app.adjust;

import com.adjust.AdjustPhotoActivity;
import com.adjust.HSLView;

/** The HSL bar's red button. */
public class HslRedClickListener extends HslColorClickListener {
    public HslRedClickListener(AdjustPhotoActivity activity) {
        super(activity, HSLView.colorRange.red);
    }
}

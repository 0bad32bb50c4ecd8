/*
 * Fixes the range to green; clicking makes it current and loads its stored bar values.
 */
package app.adjust;

import com.adjust.AdjustPhotoActivity;
import com.adjust.HSLView;

/** The HSL bar's green button. */
public class HslGreenClickListener extends HslColorClickListener {
    public HslGreenClickListener(AdjustPhotoActivity activity) {
        super(activity, HSLView.colorRange.green);
    }
}

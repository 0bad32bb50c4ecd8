/*
 * Fixes the range to yellow; clicking makes it current and loads its stored bar values.
 */
package app.adjust;

import com.adjust.AdjustPhotoActivity;
import com.adjust.HSLView;

/** The HSL bar's yellow button. */
public class HslYellowClickListener extends HslColorClickListener {
    public HslYellowClickListener(AdjustPhotoActivity activity) {
        super(activity, HSLView.colorRange.yellow);
    }
}

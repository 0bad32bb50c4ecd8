/*
 * Fixes the range to orange; clicking makes it current and loads its stored bar values.
 */
package app.adjust;

import com.adjust.AdjustPhotoActivity;
import com.adjust.HSLView;

/** The HSL bar's orange button. */
public class HslOrangeClickListener extends HslColorClickListener {
    public HslOrangeClickListener(AdjustPhotoActivity activity) {
        super(activity, HSLView.colorRange.orange);
    }
}

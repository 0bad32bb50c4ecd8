/*
 * Fixes the range to blue; clicking makes it current and loads its stored bar values.
 */
package app.adjust;

import com.adjust.AdjustPhotoActivity;
import com.adjust.HSLView;

/** The HSL bar's blue button. */
public class HslBlueClickListener extends HslColorClickListener {
    public HslBlueClickListener(AdjustPhotoActivity activity) {
        super(activity, HSLView.colorRange.blue);
    }
}

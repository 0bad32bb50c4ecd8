/*
 * Fixes the range to purple; clicking makes it current and loads its stored bar values.
 */
package app.adjust;

import com.adjust.AdjustPhotoActivity;
import com.adjust.HSLView;

/** The HSL bar's purple button. */
public class HslPurpleClickListener extends HslColorClickListener {
    public HslPurpleClickListener(AdjustPhotoActivity activity) {
        super(activity, HSLView.colorRange.purple);
    }
}

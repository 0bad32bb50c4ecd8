/*
 * Fixes the range to pink; clicking makes it current and loads its stored bar values.
 */
package app.adjust;

import com.adjust.AdjustPhotoActivity;
import com.adjust.HSLView;

/** The HSL bar's pink button. */
public class HslPinkClickListener extends HslColorClickListener {
    public HslPinkClickListener(AdjustPhotoActivity activity) {
        super(activity, HSLView.colorRange.pink);
    }
}

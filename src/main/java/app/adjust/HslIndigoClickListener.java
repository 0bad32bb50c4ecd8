/*
 * Fixes the range to indigo; clicking makes it current and loads its stored bar values.
 */
package app.adjust;

import com.adjust.AdjustPhotoActivity;
import com.adjust.HSLView;

/** The HSL bar's indigo button. */
public class HslIndigoClickListener extends HslColorClickListener {
    public HslIndigoClickListener(AdjustPhotoActivity activity) {
        super(activity, HSLView.colorRange.indigo);
    }
}

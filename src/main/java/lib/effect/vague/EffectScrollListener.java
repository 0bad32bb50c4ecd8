package lib.effect.vague;

import android.widget.TextView;

import com.example.effectlibrary.CustomScrollView;
import com.example.effectlibrary.VagueActivity;
import com.lorlalin.background.editor.R;

import app.base.common.AppUtils;
import app.base.common.util.DimenUtils;

/**
 * Follows the effect strip of VagueActivity as it scrolls: keeps scrollOffset, and while no tab
 * tap is scrolling it, marks the tab of the row that has come into view.
 */
public class EffectScrollListener {
    /** Where each row after the basics begins on the strip, in dp, as the tabs scroll to it. */
    private static final int[] ROW_STARTS = {189, 1071, 1512, 1891, 2267};
    private final VagueActivity activity;

    public EffectScrollListener(VagueActivity activity) {
        this.activity = activity;
    }

    public void onScrollChanged(CustomScrollView view, int x, int y, int oldX, int oldY) {
        activity.scrollOffset = x;
        if (activity.isScrolling) {
            return;
        }
        int row = 0;
        while (row < ROW_STARTS.length && x >= DimenUtils.dpToPx(ROW_STARTS[row])) {
            row++;
        }
        TextView[] tabs = {activity.basicsTab, activity.haloTab, activity.atmosphereTab, activity.chromatismTab, activity.dvTab, activity.materialTab};
        activity.resetTabColors();
        if (AppUtils.isPosterMaker(activity.getPackageName())) {
            tabs[row].setBackgroundResource(R.drawable.poster_item_tab_select_bg);
        } else if (AppUtils.isArtApp(activity.getPackageName())) {
            tabs[row].setBackgroundResource(R.drawable.art_item_tab_select_bg);
        } else {
            tabs[row].setBackgroundResource(R.drawable.effect_tab_select_bg);
        }
    }
}

package app.cutout.home;

import android.view.View;

import com.lorlalin.background.CutoutMainActivity;
import com.lorlalin.background.editor.R;
import com.zhpan.bannerview.BannerViewPager;

/** A banner page opens its tool: beauty on a picked photo, or as the filter and spiral buttons. */
public class BannerPageClickListener extends HomeClickListener implements BannerViewPager.OnPageClickListener {
    public BannerPageClickListener(CutoutMainActivity activity) {
        super(activity);
    }

    @Override
    public void onPageClick(View page, int position) {
        int banner = activity.bannerImageIds.get(position);
        if (banner == R.drawable.banner_beauty) {
            pick("beauty");
        } else if (banner == R.drawable.banner_filter) {
            activity.filterButton.performClick();
        } else if (banner == R.drawable.banner_spiral) {
            activity.spiralButton.performClick();
        }
    }
}

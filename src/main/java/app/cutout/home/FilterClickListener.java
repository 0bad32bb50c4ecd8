package app.cutout.home;

import android.view.View;

import com.lorlalin.background.CutoutMainActivity;

/** Filter: the picked photo opens in the editor's filter tool. */
public class FilterClickListener extends HomeClickListener implements View.OnClickListener {
    public FilterClickListener(CutoutMainActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        pick(null, "enter_filter");
    }
}

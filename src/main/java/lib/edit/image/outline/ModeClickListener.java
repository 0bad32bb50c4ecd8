package lib.edit.image.outline;

import android.view.View;

import com.brinelin.imageeditlibrary.editimage.BgOutlineActivity;
import com.brinelin.imageeditlibrary.editimage.utils.SurroundUtil;

import lib.edit.image.outline.item.SurroundModeItem;

/** A click on an outline mode: selects it, marks it in the list and draws it. */
public class ModeClickListener implements View.OnClickListener {
    public final BgOutlineActivity.SurroundModeAdapter adapter;
    public final SurroundModeItem item;

    public ModeClickListener(BgOutlineActivity.SurroundModeAdapter adapter, SurroundModeItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        BgOutlineActivity activity = (BgOutlineActivity) v.getContext();
        activity.selectedMode = item.index;
        // applyMode picks its task from the field, so the field is set first.
        activity.mode = SurroundUtil.modes[item.index];
        adapter.notifyDataSetChanged();
        activity.applyMode(activity.mode);
    }
}

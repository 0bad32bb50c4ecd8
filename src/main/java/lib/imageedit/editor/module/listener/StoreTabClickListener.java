package lib.imageedit.editor.module.listener;

import android.view.View;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BaseLutFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.lorlalin.background.editor.R;

/**
 * A shop group's tab: opens the group's filter list as the fragment's built-in tabs open theirs.
 * The tab is marked as the only selected one, and the group's adapter, made over the thumbnail,
 * is kept in the fragment's field and cache and shown.
 */
public abstract class StoreTabClickListener implements View.OnClickListener {
    public final FilterListFragment fragment;
    public final FilterListFragment.FilterMode mode;

    protected StoreTabClickListener(FilterListFragment fragment, FilterListFragment.FilterMode mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    public abstract boolean isSelected();

    /** Sets the group's selected flag and marks its label. */
    public abstract void select();

    /** Makes the group's adapter and keeps it in the fragment's field. */
    public abstract BaseLutFilterAdapter createAdapter();

    @Override
    public void onClick(View v) {
        FilterListFragment f = fragment;
        if (isSelected()) return;
        // Clicks back-to-type and unmarks every tab but art, which is unmarked next.
        f.resetTabHighlights();
        f.artSelected = false;
        if (f.artTabText != null) f.artTabText.setBackgroundResource(R.drawable.item_tab_bg);
        select();
        f.filtersLayout.setVisibility(View.VISIBLE);
        f.prepareThumbnail();
        BaseLutFilterAdapter adapter = createAdapter();
        if (f.adapterCache != null) f.adapterCache.put(mode, adapter);
        if (f.currentFilterMode == mode) adapter.selectedPosition = f.currentFilterIndex;
        f.filtersList.setAdapter(adapter);
    }

    public static void mark(TextView tabText) {
        if (tabText != null) tabText.setBackgroundResource(R.drawable.item_tab_select_bg);
    }
}

/*
 * Supplies the season group to StoreTabClickListener, whose click skips a selected tab, then calls
 * select and createAdapter and caches the adapter under Season.
 */
package lib.imageedit.editor.module.listener;

import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BaseLutFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.SeasonFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/** The tab of the season group. */
public class SeasonClickListener extends StoreTabClickListener {

    public SeasonClickListener(FilterListFragment fragment) {
        super(fragment, FilterListFragment.FilterMode.Season);
    }

    @Override
    public boolean isSelected() {
        return fragment.seasonSelected;
    }

    @Override
    public void select() {
        // isSelected reads this flag, so clicks on this tab do nothing until it is cleared.
        fragment.seasonSelected = true;
        mark(fragment.seasonTabText);
    }

    @Override
    public BaseLutFilterAdapter createAdapter() {
        // A new adapter over the current thumbnailBitmap is built on each accepted click and
        // replaces the fragment's field.
        return fragment.seasonAdapter = new SeasonFilterAdapter(fragment.getContext(), fragment.thumbnailBitmap, fragment);
    }
}

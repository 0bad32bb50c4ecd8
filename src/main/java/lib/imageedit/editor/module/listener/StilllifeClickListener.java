/*
 * Supplies the stilllife group to StoreTabClickListener, whose click skips a tab already selected,
 * then calls select and createAdapter and caches the adapter under Stilllife_c.
 */
package lib.imageedit.editor.module.listener;

import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BaseLutFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.StilllifeCFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/** The tab of the stilllife_c group. */
public class StilllifeClickListener extends StoreTabClickListener {

    public StilllifeClickListener(FilterListFragment fragment) {
        super(fragment, FilterListFragment.FilterMode.Stilllife_c);
    }

    @Override
    public boolean isSelected() {
        return fragment.stilllifeSelected;
    }

    @Override
    public void select() {
        // isSelected reads this flag, so clicks on this tab do nothing until it is cleared.
        fragment.stilllifeSelected = true;
        mark(fragment.stilllifeTabText);
    }

    @Override
    public BaseLutFilterAdapter createAdapter() {
        // A new adapter over the current thumbnailBitmap is built on each accepted click and
        // replaces the fragment's field, ready for the list.
        return fragment.stilllifeAdapter = new StilllifeCFilterAdapter(fragment.getContext(), fragment.thumbnailBitmap, fragment);
    }
}

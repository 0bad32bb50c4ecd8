/*
 * Supplies the seaside group to StoreTabClickListener, whose click skips a tab already selected,
 * then calls select and createAdapter and caches the adapter under Seaside_a.
 */
package lib.imageedit.editor.module.listener;

import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BaseLutFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.SeasideAFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/** The tab of the seaside_a group. */
public class SeasideClickListener extends StoreTabClickListener {

    public SeasideClickListener(FilterListFragment fragment) {
        super(fragment, FilterListFragment.FilterMode.Seaside_a);
    }

    @Override
    public boolean isSelected() {
        return fragment.seasideSelected;
    }

    @Override
    public void select() {
        // isSelected reads this flag, so clicks on this tab do nothing until it is cleared.
        fragment.seasideSelected = true;
        mark(fragment.seasideTabText);
    }

    @Override
    public BaseLutFilterAdapter createAdapter() {
        // A new adapter over the current thumbnailBitmap is built on each accepted click and
        // replaces the fragment's field.
        return fragment.seasideAdapter = new SeasideAFilterAdapter(fragment.getContext(), fragment.thumbnailBitmap, fragment);
    }
}

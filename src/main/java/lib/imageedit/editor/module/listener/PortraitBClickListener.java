/*
 * Supplies the portrait_b group to StoreTabClickListener, whose click skips a tab already
 * selected, then calls select and createAdapter and caches the adapter under Portrait_b.
 */
package lib.imageedit.editor.module.listener;

import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BaseLutFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.PortraitBFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/** The tab of the portrait_b group. */
public class PortraitBClickListener extends StoreTabClickListener {

    public PortraitBClickListener(FilterListFragment fragment) {
        super(fragment, FilterListFragment.FilterMode.Portrait_b);
    }

    @Override
    public boolean isSelected() {
        return fragment.portraitBSelected;
    }

    @Override
    public void select() {
        // isSelected reads this flag, so clicks on this tab do nothing until it is cleared.
        fragment.portraitBSelected = true;
        mark(fragment.portraitBTabText);
    }

    @Override
    public BaseLutFilterAdapter createAdapter() {
        // A new adapter over the current thumbnailBitmap is built on each accepted click and
        // replaces the fragment's field.
        return fragment.portraitBAdapter = new PortraitBFilterAdapter(fragment.getContext(), fragment.thumbnailBitmap, fragment);
    }
}

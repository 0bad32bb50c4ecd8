/*
 * Supplies the portrait_m group to StoreTabClickListener, whose click skips a tab already
 * selected, then calls select and createAdapter and caches the adapter under Portrait_m.
 */
package lib.imageedit.editor.module.listener;

import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BaseLutFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.PortraitMFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/** The tab of the portrait_m group. */
public class PortraitMClickListener extends StoreTabClickListener {

    public PortraitMClickListener(FilterListFragment fragment) {
        super(fragment, FilterListFragment.FilterMode.Portrait_m);
    }

    @Override
    public boolean isSelected() {
        return fragment.portraitMSelected;
    }

    @Override
    public void select() {
        // isSelected reads this flag, so clicks on this tab do nothing until it is cleared.
        fragment.portraitMSelected = true;
        mark(fragment.portraitMTabText);
    }

    @Override
    public BaseLutFilterAdapter createAdapter() {
        // A new adapter over the current thumbnailBitmap is built on each accepted click and
        // replaces the fragment's field.
        return fragment.portraitMAdapter = new PortraitMFilterAdapter(fragment.getContext(), fragment.thumbnailBitmap, fragment);
    }
}

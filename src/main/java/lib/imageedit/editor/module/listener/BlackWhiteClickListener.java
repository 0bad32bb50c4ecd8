/*
 * Supplies the blackwhite group to StoreTabClickListener, whose click ignores a tab already
 * selected, then calls select and createAdapter and caches the adapter under BlackWhite.
 */
package lib.imageedit.editor.module.listener;

import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BaseLutFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BlackWhiteFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/** The tab of the blackwhite group. */
public class BlackWhiteClickListener extends StoreTabClickListener {

    public BlackWhiteClickListener(FilterListFragment fragment) {
        super(fragment, FilterListFragment.FilterMode.BlackWhite);
    }

    @Override
    public boolean isSelected() {
        return fragment.blackWhiteSelected;
    }

    @Override
    public void select() {
        // isSelected reads this flag, so repeated clicks on this tab are ignored until it is
        // cleared.
        fragment.blackWhiteSelected = true;
        mark(fragment.blackWhiteTabText);
    }

    @Override
    public BaseLutFilterAdapter createAdapter() {
        // Each accepted click builds a new adapter over thumbnailBitmap and stores it in the
        // fragment's field.
        return fragment.blackWhiteAdapter = new BlackWhiteFilterAdapter(fragment.getContext(), fragment.thumbnailBitmap, fragment);
    }
}

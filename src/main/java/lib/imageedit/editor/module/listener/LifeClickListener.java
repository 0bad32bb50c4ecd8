/*
 * Supplies the life group to StoreTabClickListener, whose click ignores a selected tab, then calls
 * select and createAdapter and caches the adapter under Life.
 */
package lib.imageedit.editor.module.listener;

import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BaseLutFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.LifeFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/** The tab of the life group. */
public class LifeClickListener extends StoreTabClickListener {

    public LifeClickListener(FilterListFragment fragment) {
        super(fragment, FilterListFragment.FilterMode.Life);
    }

    @Override
    public boolean isSelected() {
        return fragment.lifeSelected;
    }

    @Override
    public void select() {
        // isSelected reads this flag, so further clicks on this tab are ignored until it is
        // cleared.
        fragment.lifeSelected = true;
        mark(fragment.lifeTabText);
    }

    @Override
    public BaseLutFilterAdapter createAdapter() {
        // Each accepted click makes a new adapter over thumbnailBitmap and stores it in the
        // fragment's field.
        return fragment.lifeAdapter = new LifeFilterAdapter(fragment.getContext(), fragment.thumbnailBitmap, fragment);
    }
}

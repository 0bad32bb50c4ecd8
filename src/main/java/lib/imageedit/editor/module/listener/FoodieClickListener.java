/*
 * Supplies the foodie group to StoreTabClickListener, whose click ignores a selected tab, then
 * calls select and createAdapter and caches the adapter under Foodie_a.
 */
package lib.imageedit.editor.module.listener;

import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BaseLutFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.FoodieAFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/** The tab of the foodie_a group. */
public class FoodieClickListener extends StoreTabClickListener {

    public FoodieClickListener(FilterListFragment fragment) {
        super(fragment, FilterListFragment.FilterMode.Foodie_a);
    }

    @Override
    public boolean isSelected() {
        return fragment.foodieSelected;
    }

    @Override
    public void select() {
        // isSelected reads this flag, so a second click on this tab does nothing until it is
        // cleared.
        fragment.foodieSelected = true;
        mark(fragment.foodieTabText);
    }

    @Override
    public BaseLutFilterAdapter createAdapter() {
        // A new adapter over thumbnailBitmap replaces the fragment's field on each accepted click.
        return fragment.foodieAdapter = new FoodieAFilterAdapter(fragment.getContext(), fragment.thumbnailBitmap, fragment);
    }
}

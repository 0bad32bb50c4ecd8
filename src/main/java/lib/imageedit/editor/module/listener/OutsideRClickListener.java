/*
 * Supplies the outside_r group to StoreTabClickListener, whose click skips a tab already selected,
 * then calls select and createAdapter and caches the adapter under Outside_r.
 */
package lib.imageedit.editor.module.listener;

import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BaseLutFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.OutsideRFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/** The tab of the outside_r group. */
public class OutsideRClickListener extends StoreTabClickListener {

    public OutsideRClickListener(FilterListFragment fragment) {
        super(fragment, FilterListFragment.FilterMode.Outside_r);
    }

    @Override
    public boolean isSelected() {
        return fragment.outsideRSelected;
    }

    @Override
    public void select() {
        // isSelected reads this flag, so clicks on this tab do nothing until it is cleared.
        fragment.outsideRSelected = true;
        mark(fragment.outsideRTabText);
    }

    @Override
    public BaseLutFilterAdapter createAdapter() {
        // A new adapter over the current thumbnailBitmap is built on each accepted click and
        // replaces the fragment's field.
        return fragment.outsideRAdapter = new OutsideRFilterAdapter(fragment.getContext(), fragment.thumbnailBitmap, fragment);
    }
}

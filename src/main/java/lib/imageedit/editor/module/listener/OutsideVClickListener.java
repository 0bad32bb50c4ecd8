/*
 * Supplies the outside_v group to StoreTabClickListener, whose click skips a tab already selected,
 * then calls select and createAdapter and caches the adapter under Outside_v.
 */
package lib.imageedit.editor.module.listener;

import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BaseLutFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.OutsideVFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/** The tab of the outside_v group. */
public class OutsideVClickListener extends StoreTabClickListener {

    public OutsideVClickListener(FilterListFragment fragment) {
        super(fragment, FilterListFragment.FilterMode.Outside_v);
    }

    @Override
    public boolean isSelected() {
        return fragment.outsideVSelected;
    }

    @Override
    public void select() {
        // isSelected reads this flag, so clicks on this tab do nothing until it is cleared.
        fragment.outsideVSelected = true;
        mark(fragment.outsideVTabText);
    }

    @Override
    public BaseLutFilterAdapter createAdapter() {
        // A new adapter over the current thumbnailBitmap is built on each accepted click and
        // replaces the fragment's field.
        return fragment.outsideVAdapter = new OutsideVFilterAdapter(fragment.getContext(), fragment.thumbnailBitmap, fragment);
    }
}

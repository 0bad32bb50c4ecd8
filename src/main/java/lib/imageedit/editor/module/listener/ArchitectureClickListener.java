/*
 * Supplies the architecture group to StoreTabClickListener, whose click skips a tab already
 * selected, then calls select and createAdapter and caches the adapter under Architecture_m.
 */
package lib.imageedit.editor.module.listener;

import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BaseLutFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.ArchitectureMFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/** The tab of the architecture_m group. */
public class ArchitectureClickListener extends StoreTabClickListener {

    public ArchitectureClickListener(FilterListFragment fragment) {
        super(fragment, FilterListFragment.FilterMode.Architecture_m);
    }

    @Override
    public boolean isSelected() {
        return fragment.architectureSelected;
    }

    @Override
    public void select() {
        // isSelected reads this flag, so clicks on this tab do nothing until it is cleared.
        fragment.architectureSelected = true;
        mark(fragment.architectureTabText);
    }

    @Override
    public BaseLutFilterAdapter createAdapter() {
        // A new adapter over the current thumbnailBitmap is built on each accepted click and
        // replaces the one in the fragment's field.
        return fragment.architectureAdapter = new ArchitectureMFilterAdapter(fragment.getContext(), fragment.thumbnailBitmap, fragment);
    }
}

package com.brinelin.imageeditlibrary.editimage.adapter.filter.store;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

import app.base.common.AppUtils;
import app.editor.library.editimage.callback.FilterHost;
import app.lut.core.model.FilterItemHolder;
import lib.imageedit.editor.module.ui.filter.adapter.FilterAdapterBase;

/**
 * The LUT filters of one shop group: a name and a LUT file a filter, index by index, the first
 * being the original. A group with fewer files than names lists only the filters it has.
 */
public abstract class BaseLutFilterAdapter extends FilterAdapterBase {
    public FilterHost filterHost;
    public final String[] names;
    public final FilterItemHolder[] holders;

    public BaseLutFilterAdapter(Context context, Bitmap originImage, FilterHost filterHost) {
        super(context, originImage);
        this.filterHost = filterHost;
        names = getFilterNames(context.getResources());
        String[] paths = getFilterPaths(context);
        holders = new FilterItemHolder[Math.min(names.length, paths.length)];
        for (int i = 0; i < holders.length; i++) {
            holders[i] = new FilterItemHolder(names[i], paths[i]);
        }
    }

    public abstract String[] getFilterNames(Resources res);

    public abstract String[] getFilterPaths(Context context);

    public abstract void onFilterSelected(FilterItemHolder holder, int position, String filterName);

    @Override
    public int getItemCount() {
        return holders.length;
    }

    @Override
    public String getName(int position) {
        return names[position];
    }

    @Override
    public Bitmap makePreview(Bitmap thumbnail, int position) {
        return holders[position].applyFilter(thumbnail);
    }

    @Override
    public void onItemClick(int position) {
        onFilterSelected(holders[position], position, names[position]);
    }

    /**
     * What a group's onFilterSelected does, under the group's mode: a repeat tap on the applied
     * filter toggles the strength bar, item 0 restores the original, any other runs its LUT in the
     * fragment's ApplyFilterTask.
     */
    public void selectFilter(FilterItemHolder holder, int position, String filterName, FilterListFragment.FilterMode mode) {
        if (filterHost == null) return;
        FilterListFragment fragment = (FilterListFragment) filterHost;
        if (fragment.currentFilterMode == mode && fragment.currentFilterIndex == position && position != 0) {
            fragment.toggleSeekBarLayout();
            return;
        }
        fragment.currentFilterMode = mode;
        fragment.currentFilterIndex = position;
        fragment.resetSeekBarProgress();
        fragment.reportFilterStatistics(filterName);
        if (position == 0) {
            fragment.restoreOriginalImage();
        } else {
            fragment.backgroundTask = fragment.new ApplyFilterTask(null);
            fragment.backgroundTask.execute(holder);
            AppUtils.markSelected(fragment.filtersList, position);
        }
    }

    public void clearSelection() {
        if (selectedPosition != -1) {
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }
}

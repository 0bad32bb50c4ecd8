/*
 * Provides the foodie_a filter group to the LUT filter list. Display names come from the
 * foodie_a_filters string array, and file paths are produced by BitmapUtils from the app's
 * internal files directory and the key foodie_a. A tap is passed to the host, which must be a
 * FilterListFragment, and leads to one of three outcomes: toggling the strength seek bar,
 * restoring the original image, or running the chosen filter as a background task.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.store;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

import app.base.view.helper.CollectionViewUtils;
import app.bitmap.util.BitmapUtils;
import app.editor.library.editimage.callback.FilterHost;
import app.base.common.AppUtils;
import app.lut.core.model.FilterItemHolder;

public class FoodieAFilterAdapter extends BaseLutFilterAdapter {

    public FoodieAFilterAdapter(Context context, Bitmap originImage, FilterHost filterHost) {
        super(context, originImage, filterHost);
    }

    @Override
    public String[] getFilterNames(Resources res) {
        String[] mFilterResIds = res.getStringArray(R.array.foodie_a_filters);
        return mFilterResIds;
    }

    @Override
    public String[] getFilterPaths(Context context) {
        // The root is the app's private files directory; BitmapUtils derives this group's paths
        // from that root and the group key.
        String lutFolderAbsPath = context.getFilesDir().getAbsolutePath();
        String[] mFilterPatchs = BitmapUtils.getFilterFilePaths(lutFolderAbsPath, "foodie_a");
        return mFilterPatchs;
    }

    @Override
    public void onFilterSelected(FilterItemHolder holder, int position, String filterName) {
        if (filterHost != null) {
            // The cast throws ClassCastException for any FilterHost that is not a
            // FilterListFragment; a null host makes the whole tap a no-op.
            FilterListFragment sourceImageFilterUIView = (FilterListFragment) filterHost;
            if ((sourceImageFilterUIView.currentFilterMode == FilterListFragment.FilterMode.Foodie_a)
                && (sourceImageFilterUIView.currentFilterIndex == position) && (position != 0)) {
                    sourceImageFilterUIView.toggleSeekBarLayout();
            } else {
                if (sourceImageFilterUIView.currentFilterMode != FilterListFragment.FilterMode.Foodie_a) {
                    sourceImageFilterUIView.currentFilterMode = FilterListFragment.FilterMode.Foodie_a;
                }

                CollectionViewUtils.newBuilder("mCurrentFilterMode: ").append(sourceImageFilterUIView.currentFilterMode).toString();
                sourceImageFilterUIView.currentFilterIndex = position;
                sourceImageFilterUIView.resetSeekBarProgress();
                sourceImageFilterUIView.reportFilterStatistics(filterName);
                // Position 0 restores the unfiltered image without starting a task. Every other
                // position stores a new task in backgroundTask before executing it with the tapped
                // holder, then marks that row selected in filtersList.
                if (position == 0) {
                    sourceImageFilterUIView.restoreOriginalImage();
                } else {
                    sourceImageFilterUIView.backgroundTask=sourceImageFilterUIView. new ApplyFilterTask(null);
                    sourceImageFilterUIView.backgroundTask.execute(holder);
                    AppUtils.markSelected(sourceImageFilterUIView. filtersList, position);
                }
            }
        }
    }
}

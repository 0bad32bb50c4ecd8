/*
 * Offers the portrait_m filter group to the LUT filter list. It reads names from the
 * portrait_m_filters string array and gets paths from BitmapUtils for the key portrait_m under the
 * app's files directory. A tap updates the host FilterListFragment, which must be of that type, by
 * toggling its seek bar for a repeat selection, or otherwise switching the mode to Portrait_m and
 * applying or clearing the filter.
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

public class PortraitMFilterAdapter extends BaseLutFilterAdapter {

    public PortraitMFilterAdapter(Context context, Bitmap originImage, FilterHost filterHost) {
        super(context, originImage, filterHost);
    }

    @Override
    public String[] getFilterNames(Resources res) {
        String[] mFilterResIds = res.getStringArray(R.array.portrait_m_filters);
        return mFilterResIds;
    }

    @Override
    public String[] getFilterPaths(Context context) {
        // BitmapUtils combines the private files directory with the key portrait_m to give this
        // group's paths.
        String lutFolderAbsPath = context.getFilesDir().getAbsolutePath();
        String[] mFilterPatchs = BitmapUtils.getFilterFilePaths(lutFolderAbsPath, "portrait_m");
        return mFilterPatchs;
    }

    @Override
    public void onFilterSelected(FilterItemHolder holder, int position, String filterName) {
        if (filterHost != null) {
            // The cast throws ClassCastException for other FilterHost types; a null host is
            // skipped.
            FilterListFragment sourceImageFilterUIView = (FilterListFragment) filterHost;
            if ((sourceImageFilterUIView.currentFilterMode == FilterListFragment.FilterMode.Portrait_m)
                && (sourceImageFilterUIView.currentFilterIndex == position) && (position != 0)) {
                    sourceImageFilterUIView.toggleSeekBarLayout();
                    return;
            } else {
                if (sourceImageFilterUIView.currentFilterMode != FilterListFragment.FilterMode.Portrait_m) {
                    sourceImageFilterUIView.currentFilterMode = FilterListFragment.FilterMode.Portrait_m;
                }

                CollectionViewUtils.newBuilder("mCurrentFilterMode: ").append(sourceImageFilterUIView.currentFilterMode).toString();
                sourceImageFilterUIView.currentFilterIndex = position;
                sourceImageFilterUIView.resetSeekBarProgress();
                sourceImageFilterUIView.reportFilterStatistics(filterName);
                // Position 0 restores the original image with no task. Other positions store the
                // task in backgroundTask before executing it on the holder, then mark the row
                // selected.
                if (position == 0) {
                    sourceImageFilterUIView.restoreOriginalImage();
                } else {
                    sourceImageFilterUIView.backgroundTask=sourceImageFilterUIView.new ApplyFilterTask(null);
                    sourceImageFilterUIView.backgroundTask.execute(holder);
                    AppUtils.markSelected(sourceImageFilterUIView. filtersList, position);
                }
            }
        }
    }
}

/*
 * Supplies the seaside_a filter group to the LUT filter list. The names come from the
 * seaside_a_filters array, and the file paths come from BitmapUtils under the app's files
 * directory for the key seaside_a. onFilterSelected routes each tap to the host
 * FilterListFragment: a repeat selection toggles the seek bar, and any other tap switches the mode
 * to Seaside_a and restores or filters the image.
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

public class SeasideAFilterAdapter extends BaseLutFilterAdapter {

    public SeasideAFilterAdapter(Context context, Bitmap originImage, FilterHost filterHost) {
        super(context, originImage, filterHost);
    }

    @Override
    public String[] getFilterNames(Resources res) {
        String[] mFilterResIds = res.getStringArray(R.array.seaside_a_filters);
        return mFilterResIds;
    }

    @Override
    public String[] getFilterPaths(Context context) {
        // The paths for this group are resolved by BitmapUtils from the private files directory
        // and the key seaside_a.
        String lutFolderAbsPath = context.getFilesDir().getAbsolutePath();
        String[] mFilterPatchs = BitmapUtils.getFilterFilePaths(lutFolderAbsPath, "seaside_a");
        return mFilterPatchs;
    }

    @Override
    public void onFilterSelected(FilterItemHolder holder, int position, String filterName) {
        if (filterHost != null) {
            // The host must be a FilterListFragment, or this cast throws ClassCastException; a
            // null host leaves everything unchanged.
            FilterListFragment sourceImageFilterUIView = (FilterListFragment) filterHost;
            if ((sourceImageFilterUIView.currentFilterMode == FilterListFragment.FilterMode.Seaside_a)
                && (sourceImageFilterUIView.currentFilterIndex == position) && (position != 0)) {
                    sourceImageFilterUIView.toggleSeekBarLayout();
                    return;
            } else {
                if (sourceImageFilterUIView.currentFilterMode != FilterListFragment.FilterMode.Seaside_a) {
                    sourceImageFilterUIView.currentFilterMode = FilterListFragment.FilterMode.Seaside_a;
                }

                CollectionViewUtils.newBuilder("mCurrentFilterMode: ").append(sourceImageFilterUIView.currentFilterMode).toString();
                sourceImageFilterUIView.currentFilterIndex = position;
                sourceImageFilterUIView.resetSeekBarProgress();
                sourceImageFilterUIView.reportFilterStatistics(filterName);
                // Position 0 brings back the original without a task. Any other position keeps a
                // fresh ApplyFilterTask in backgroundTask, runs it with the holder and marks the
                // row in filtersList.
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

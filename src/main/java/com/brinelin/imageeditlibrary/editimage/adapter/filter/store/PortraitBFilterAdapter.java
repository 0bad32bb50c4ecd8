/*
 * Connects the portrait_b filter group to the LUT filter list. Names are taken from the
 * portrait_b_filters string array, and paths are built by BitmapUtils under the app's files
 * directory for the key portrait_b. On selection, the host FilterListFragment either only toggles
 * its seek bar, or switches to Portrait_b with a reset bar and then restores the original image or
 * filters it in the background.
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

public class PortraitBFilterAdapter extends BaseLutFilterAdapter {

    public PortraitBFilterAdapter(Context context, Bitmap originImage, FilterHost filterHost) {
        super(context, originImage, filterHost);
    }

    @Override
    public String[] getFilterNames(Resources res) {
        String[] mFilterResIds = res.getStringArray(R.array.portrait_b_filters);
        return mFilterResIds;
    }

    @Override
    public String[] getFilterPaths(Context context) {
        // Paths come from the app's private files directory and the key portrait_b, resolved by
        // BitmapUtils.
        String lutFolderAbsPath = context.getFilesDir().getAbsolutePath();
        String[] mFilterPatchs = BitmapUtils.getFilterFilePaths(lutFolderAbsPath, "portrait_b");
        return mFilterPatchs;
    }

    @Override
    public void onFilterSelected(FilterItemHolder holder, int position, String filterName) {
        if (filterHost != null) {
            // Any FilterHost other than FilterListFragment makes this cast throw
            // ClassCastException; a null host skips everything.
            FilterListFragment sourceImageFilterUIView = (FilterListFragment) filterHost;
            if ((sourceImageFilterUIView.currentFilterMode == FilterListFragment.FilterMode.Portrait_b)
                    && (sourceImageFilterUIView.currentFilterIndex == position)
                    && (position != 0)) {
                sourceImageFilterUIView.toggleSeekBarLayout();
                return;
            } else {

                if (sourceImageFilterUIView.currentFilterMode != FilterListFragment.FilterMode.Portrait_b) {
                    sourceImageFilterUIView.currentFilterMode = FilterListFragment.FilterMode.Portrait_b;
                }

                CollectionViewUtils.newBuilder("mCurrentFilterMode: ").append(sourceImageFilterUIView.currentFilterMode).toString();
                sourceImageFilterUIView.currentFilterIndex = position;
                sourceImageFilterUIView.resetSeekBarProgress();
                sourceImageFilterUIView.reportFilterStatistics(filterName);
                // Position 0 restores the untouched image. Otherwise a new task is saved in
                // backgroundTask, executed with the tapped holder, and the row is marked selected
                // in filtersList.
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

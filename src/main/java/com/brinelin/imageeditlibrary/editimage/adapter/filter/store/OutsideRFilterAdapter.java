/*
 * Serves the outside_r filter group to the LUT filter list. The names come from the
 * outside_r_filters array, and the file paths come from BitmapUtils for the key outside_r under
 * the app's files directory. onFilterSelected drives the host FilterListFragment: it toggles the
 * seek bar for a repeat tap, and otherwise switches the fragment to Outside_r and either restores
 * or filters the image.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.store;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

import app.bitmap.util.BitmapUtils;
import app.editor.library.editimage.callback.FilterHost;
import app.base.common.AppUtils;
import app.lut.core.model.FilterItemHolder;

public class OutsideRFilterAdapter extends BaseLutFilterAdapter {

    public OutsideRFilterAdapter(Context context, Bitmap originImage, FilterHost filterHost) {
        super(context, originImage, filterHost);
    }

    @Override
    public String[] getFilterNames(Resources res) {
        String[] mFilterResIds = res.getStringArray(R.array.outside_r_filters);
        return mFilterResIds;
    }

    @Override
    public String[] getFilterPaths(Context context) {
        // BitmapUtils turns the private files directory and the key outside_r into this group's
        // paths.
        String lutFolderAbsPath = context.getFilesDir().getAbsolutePath();
        String[] mFilterPatchs = BitmapUtils.getFilterFilePaths(lutFolderAbsPath, "outside_r");
        return mFilterPatchs;
    }

    @Override
    public void onFilterSelected(FilterItemHolder holder, int position, String filterName) {
        if (filterHost != null) {
            // Requires the host to be a FilterListFragment; otherwise the cast throws
            // ClassCastException.
            FilterListFragment sourceImageFilterUIView = (FilterListFragment) filterHost;
            if ((sourceImageFilterUIView.currentFilterMode == FilterListFragment.FilterMode.Outside_r)
                && (sourceImageFilterUIView.currentFilterIndex == position) && (position != 0)) {
                    sourceImageFilterUIView.toggleSeekBarLayout();
            } else {
                if (sourceImageFilterUIView.currentFilterMode != FilterListFragment.FilterMode.Outside_r) {
                    sourceImageFilterUIView.currentFilterMode = FilterListFragment.FilterMode.Outside_r;
                }

                sourceImageFilterUIView.currentFilterIndex = position;
                sourceImageFilterUIView.resetSeekBarProgress();
                sourceImageFilterUIView.reportFilterStatistics(filterName);
                // Position 0 means the original image, so no task starts. For other positions the
                // task is stored in backgroundTask first, executed with the holder, and the row is
                // marked selected.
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

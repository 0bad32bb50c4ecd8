/*
 * Makes the outside_v filter group available to the LUT filter list. Its names come from the
 * outside_v_filters string array, and its paths come from BitmapUtils under the app's files
 * directory for the key outside_v. On a tap, it updates the host FilterListFragment's mode, index
 * and seek bar, then restores the original image or launches ApplyFilterTask for the tapped
 * holder.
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

public class OutsideVFilterAdapter extends BaseLutFilterAdapter {

    public OutsideVFilterAdapter(Context context, Bitmap originImage, FilterHost filterHost) {
        super(context, originImage, filterHost);
    }

    @Override
    public String[] getFilterNames(Resources res) {
        String[] mFilterResIds = res.getStringArray(R.array.outside_v_filters);
        return mFilterResIds;
    }

    @Override
    public String[] getFilterPaths(Context context) {
        // The root for this group's paths is the app's private files directory, combined by
        // BitmapUtils with the key outside_v.
        String lutFolderAbsPath = context.getFilesDir().getAbsolutePath();
        String[] mFilterPatchs = BitmapUtils.getFilterFilePaths(lutFolderAbsPath, "outside_v");
        return mFilterPatchs;
    }

    @Override
    public void onFilterSelected(FilterItemHolder holder, int position, String filterName) {
        if (filterHost != null) {
            // The cast fails with ClassCastException for a host that is not a FilterListFragment;
            // a null host does nothing.
            FilterListFragment sourceImageFilterUIView = (FilterListFragment) filterHost;
            if ((sourceImageFilterUIView.currentFilterMode == FilterListFragment.FilterMode.Outside_v)
                && (sourceImageFilterUIView.currentFilterIndex == position) && (position != 0)) {
                    sourceImageFilterUIView.toggleSeekBarLayout();
            } else {
                if (sourceImageFilterUIView.currentFilterMode != FilterListFragment.FilterMode.Outside_v) {
                    sourceImageFilterUIView.currentFilterMode = FilterListFragment.FilterMode.Outside_v;
                }

                CollectionViewUtils.newBuilder("mCurrentFilterMode: ").append(sourceImageFilterUIView.currentFilterMode).toString();
                sourceImageFilterUIView.currentFilterIndex = position;
                sourceImageFilterUIView.resetSeekBarProgress();
                sourceImageFilterUIView.reportFilterStatistics(filterName);
                // Position 0 restores the original without a task. Other positions keep the new
                // task in backgroundTask, run it on the holder and mark the row selected in
                // filtersList.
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

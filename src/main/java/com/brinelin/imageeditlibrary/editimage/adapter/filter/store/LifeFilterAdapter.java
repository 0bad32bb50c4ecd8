/*
 * Plugs the life filter group into the LUT filter list. Names are read from the life_filters
 * string array, and paths are built by BitmapUtils under the app's internal files directory for
 * the key life. Selection is forwarded to the host FilterListFragment, whose mode, index and seek
 * bar it updates before either restoring the original image or starting a filter task.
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

public class LifeFilterAdapter extends BaseLutFilterAdapter {

    public LifeFilterAdapter(Context context, Bitmap originImage, FilterHost filterHost) {
        super(context, originImage, filterHost);
    }

    @Override
    public String[] getFilterNames(Resources res) {
        String[] mFilterResIds = res.getStringArray(R.array.life_filters);
        return mFilterResIds;
    }

    @Override
    public String[] getFilterPaths(Context context) {
        // Paths are derived from the internal files directory plus the key life, so they point at
        // this app's private storage.
        String lutFolderAbsPath = context.getFilesDir().getAbsolutePath();
        String[] mFilterPatchs = BitmapUtils.getFilterFilePaths(lutFolderAbsPath, "life");
        return mFilterPatchs;
    }

    @Override
    public void onFilterSelected(FilterItemHolder holder, int position, String filterName) {
        if (filterHost != null) {
            // Throws ClassCastException if the host is any other FilterHost type; a null host is
            // ignored.
            FilterListFragment sourceImageFilterUIView = (FilterListFragment) filterHost;
            if ((sourceImageFilterUIView.currentFilterMode == FilterListFragment.FilterMode.Life)
                && (sourceImageFilterUIView.currentFilterIndex == position) && (position != 0)) {
                    sourceImageFilterUIView.toggleSeekBarLayout();
            } else {
                if (sourceImageFilterUIView.currentFilterMode != FilterListFragment.FilterMode.Life) {
                    sourceImageFilterUIView.currentFilterMode = FilterListFragment.FilterMode.Life;
                }

                sourceImageFilterUIView.currentFilterIndex = position;
                sourceImageFilterUIView.resetSeekBarProgress();
                sourceImageFilterUIView.reportFilterStatistics(filterName);
                // Because the toggle test excludes position 0, every tap on it restores the
                // original again; other positions run ApplyFilterTask on the tapped holder and
                // mark the row in filtersList.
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

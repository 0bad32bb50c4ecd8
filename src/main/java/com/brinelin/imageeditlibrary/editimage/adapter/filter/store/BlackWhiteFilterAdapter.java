/*
 * Feeds BaseLutFilterAdapter the blackwhite names and LUT paths, and routes taps through
 * selectFilter under the BlackWhite mode. The fragment uses that mode, together with the index, to
 * tell a repeat tap from a new pick.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.store;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

import app.bitmap.util.BitmapUtils;
import app.editor.library.editimage.callback.FilterHost;
import app.lut.core.model.FilterItemHolder;

/** The LUT filter list of the blackwhite group; names and LUT files line up index by index. */
public class BlackWhiteFilterAdapter extends BaseLutFilterAdapter {

    public BlackWhiteFilterAdapter(Context context, Bitmap originImage, FilterHost filterHost) {
        super(context, originImage, filterHost);
    }

    @Override
    public String[] getFilterNames(Resources res) {
        // Index i here names the LUT at index i of the paths; the base class trims both to the
        // shorter length.
        return res.getStringArray(R.array.blackwhite_filters);
    }

    @Override
    public String[] getFilterPaths(Context context) {
        // The group name must match the group the LUT files were stored under in the app's files
        // directory.
        return BitmapUtils.getFilterFilePaths(context.getFilesDir().getAbsolutePath(), "blackwhite");
    }

    @Override
    public void onFilterSelected(FilterItemHolder holder, int position, String filterName) {
        // Tagging with BlackWhite keeps a pick here apart from the same index in other groups.
        selectFilter(holder, position, filterName, FilterListFragment.FilterMode.BlackWhite);
    }
}

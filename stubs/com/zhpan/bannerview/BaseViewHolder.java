package com.zhpan.bannerview;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Stand-in for BannerViewPager's page holder; a caches the views found in the page by id. */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public final SparseArray<View> a = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Inflates each page from getLayoutId, binds it through bindData with the list's size, and sends
 * taps to the banner's listener; unlike the library's adapter, pages here never loop.
 */
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BannerViewPager's adapter: pages of the layout getLayoutId(viewType), bound by
 * bindData(holder, data, position, pageSize); a tap on a page goes to the banner's click listener.
 */
public abstract class BaseBannerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    final List<Object> data = new ArrayList<>();
    BannerViewPager banner;

    protected abstract void bindData(BaseViewHolder holder, Object data, int position, int pageSize);

    public abstract int getLayoutId(int viewType);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false));
        holder.itemView.setOnClickListener(view -> {
            int position = holder.getBindingAdapterPosition();
            if (banner.mOnPageClickListener != null && position != RecyclerView.NO_POSITION) {
                banner.mOnPageClickListener.onPageClick(view, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindData(holder, data.get(position), position, data.size());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BannerViewPager's adapter: pages of the layout c(viewType), bound by
 * a(holder, data, position, pageSize); a tap on a page goes to the banner's click listener.
 */
public abstract class BaseBannerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    final List<Object> data = new ArrayList<>();
    BannerViewPager banner;

    public abstract void a(BaseViewHolder holder, Object item, int position, int pageSize);

    public abstract int c(int viewType);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(c(viewType), parent, false));
        holder.itemView.setOnClickListener(view -> {
            int position = holder.getBindingAdapterPosition();
            if (banner.h != null && position != RecyclerView.NO_POSITION) {
                banner.h.onPageClick(view, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        a(holder, data.get(position), position, data.size());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

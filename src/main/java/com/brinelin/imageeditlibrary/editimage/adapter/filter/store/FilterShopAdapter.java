/*
 * Binds a RecyclerView of filter groups for the filter store, with one row for each group up to
 * the count given by the shop data. The constructor reads an unlock flag for each group from the
 * default shared preferences and marks flagged items as downloaded. Binding then puts each row
 * into one of three exclusive states: the free badge, the animated download indicator, or the
 * apply button. Which state a row gets depends on the item's downloading and downloaded fields.
 * Click listeners created during binding receive the adapter, the position and the item, while
 * resetFilterState and onViewAttachedToWindow keep the animated state consistent after a reset or
 * when a row scrolls back into view.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;
import com.brinelin.editlibrary.RecyclingTransitionView;
import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterData;

import app.base.view.helper.CollectionViewUtils;
import app.editor.library.editimage.adapter.filter.store.ApplyClickListener;
import app.editor.library.editimage.adapter.filter.store.ItemClickListener;
import app.editor.library.editimage.shop.FilterItem;
import app.editor.library.editimage.shop.FilterShopData;

import java.util.ArrayList;

public class FilterShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;

    /**
     * Asset path of the font loaded once in the constructor and applied to the class, name and
     * size texts of every group row.
     */
    public String fontPath = "google_font/Roboto-Regular.ttf";

    public Typeface typeface;

    public FilterShopListener listener;

    // 该支持的主题数量
    public final int itemCount;

    /**
     * Starts empty and is emptied by resetFilterState; while it stays empty,
     * onViewAttachedToWindow returns without restoring any animation.
     */
    public ArrayList<FilterItem> appliedFilters;

    // 滤镜列表
    public ArrayList<FilterItem> filterItems;

    /**
     * Background image for each group, indexed by adapter position, so its order must match
     * filterItems and unlockedFlags; it has 11 entries, so positions run 0 to 10.
     */
    public int[] groupIconIds = new int[]{
        R.drawable.filter_store_outside_r,
        R.drawable.filter_store_blackwhite,
        R.drawable.filter_store_life,
        R.drawable.filter_store_portrait_b,
        R.drawable.filter_store_portrait_beauty,
        R.drawable.filter_store_seaside_a,
        R.drawable.filter_store_foodie_a,
        R.drawable.filter_store_stillife_c,
        R.drawable.filter_store_architecture_m,
        R.drawable.filter_store_outside_v,
        R.drawable.filter_store_outside_season,
    };

    /**
     * One unlock flag per group, in the same order as groupIconIds, filled from preferences in the
     * constructor; only the value 1 counts as unlocked.
     */
    public int[] unlockedFlags = new int[11];

    // 是否启用动画
    public boolean animationEnabled = true;

    /**
     * Requires groupCount to be at most 11 and filterItems to hold at least groupCount entries,
     * because the loop below indexes both unlockedFlags and filterItems by group.
     */
    public FilterShopAdapter(Context context, FilterShopData shopData) {
        this.context = context;
        // Loaded here, before any holder exists, because each GroupViewHolder reads this field
        // when it is created.
        this.typeface = Typeface.createFromAsset(context.getAssets(), fontPath);

        ArrayList<JsonFilterData> jsonMaps = shopData.jsonFilterData;
        this.filterItems = shopData.filterItems;
        this.itemCount = shopData.groupCount;

        this.appliedFilters = new ArrayList<>();

        // Missing keys default to 0, so a group counts as locked until its key holds 1; the key
        // order fixes which flag belongs to which position, for example index 4 is read from
        // portrait_m.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.unlockedFlags[0] = prefs.getInt("outside_r", 0);
        this.unlockedFlags[1] = prefs.getInt("blackwhite", 0);
        this.unlockedFlags[2] = prefs.getInt("life", 0);
        this.unlockedFlags[3] = prefs.getInt("portrait_b", 0);
        this.unlockedFlags[4] = prefs.getInt("portrait_m", 0);
        this.unlockedFlags[5] = prefs.getInt("seaside_a", 0);
        this.unlockedFlags[6] = prefs.getInt("foodie_a", 0);
        this.unlockedFlags[7] = prefs.getInt("stilllife_c", 0);
        this.unlockedFlags[8] = prefs.getInt("architecture_m", 0);
        this.unlockedFlags[9] = prefs.getInt("outside_v", 0);
        this.unlockedFlags[10] = prefs.getInt("season", 0);

        // A flagged group starts as downloaded, which later makes binding show its apply button;
        // for example, outside_r set to 1 gives row 0 the apply button.
        for (int i = 0; i < itemCount; i++) {
            if (unlockedFlags[i] == 1) {
                FilterItem item = filterItems.get(i);
                item.downloaded = true;
            }
        }
    }

    /**
     * Clears the applied list and every item's downloading flag, then rebinds all rows so that any
     * spinning indicator gives way to the apply or free state according to downloaded.
     */
    public void resetFilterState() {
        appliedFilters.clear();

        for (FilterItem filterItem : filterItems) {
            filterItem.downloading = false;
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // A viewType of 0 builds a banner row and any other value builds a group row; because
        // getItemViewType returns 1 for every position, the group layout is the one inflated.
        if (viewType == 0) {
            View itemView = CollectionViewUtils.inflate(parent, R.layout.item_filter_shop_banner, parent, false);
            holder = new BannerViewHolder(itemView);
        } else {
            View itemView = CollectionViewUtils.inflate(parent, R.layout.item_filter_shop_group, parent, false);
            holder = new GroupViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        if (viewType == 0) {
            BannerViewHolder groupHolder = (BannerViewHolder) holder;
            bindBannerHolder();
        } else if (viewType == 1) {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;

            // With a null or empty list the method returns before touching the holder, so a reused
            // row keeps whatever it showed before.
            if (filterItems == null || filterItems.size() == 0)
                return;

            FilterItem item = filterItems.get(position);
            // The download view carries its row position as its tag.
            groupHolder.downloadView.setTag(position);

            groupHolder.backgroundView.setImageResource(groupIconIds[position]);

            groupHolder.classView.setText(item.groupClass);
            groupHolder.nameView.setText(item.groupName);
            // The size is shown in parentheses; for example, a size of 12 becomes (12).
            groupHolder.sizeView.setText(CollectionViewUtils.newBuilder("(").append(item.size).append(")").toString());

            // Positions 0 to 2 show the new marker; later rows hide it explicitly because holders
            // are reused across positions.
            if (position < 3) {
                groupHolder.newView.setVisibility(View.VISIBLE);
            } else {
                groupHolder.newView.setVisibility(View.GONE);
            }

            // Every preference case sets the same free badge image; the per-group key is
            // unlock_filter_ followed by position + 1, so position 0 checks unlock_filter_1.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(CollectionViewUtils.newBuilder("unlock_filter_").append((position + 1)).toString(), false)) {
                    groupHolder.freeView.setImageResource(R.drawable.selector_filter_store_free);
                } else {
                    groupHolder.freeView.setImageResource(R.drawable.selector_filter_store_free);
                }
            } else {
                groupHolder.freeView.setImageResource(R.drawable.selector_filter_store_free);
            }

            // This is the first pass on state: a flag of 1 shows the apply button and anything
            // else shows the free badge. The download block below runs afterwards and decides the
            // final state.
            if (unlockedFlags[position] == 1) {
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                    && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                    if (PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean(CollectionViewUtils.newBuilder("unlock_filter_").append((position + 1)).toString(), false)) {
                        showAppliedState(groupHolder);
                    } else {
                        showAppliedState(groupHolder);
                    }
                } else {
                    showAppliedState(groupHolder);
                }
            } else {
                showFreeState(groupHolder);
            }

            // In the final state, a downloading item shows the indicator only while
            // animationEnabled is true; otherwise a downloaded item shows the apply button and any
            // other item the free badge. For example, an item that is both downloading and
            // downloaded shows the apply button when animations are off.
            if (item.downloading && animationEnabled) {
                // 加载中状态
                showDownloadingState(groupHolder);
            } else if (item.downloaded) {
                // 已下载状态
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                    && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                    if (PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean(CollectionViewUtils.newBuilder("unlock_filter_").append((position + 1)).toString(), false)) {
                        showAppliedState(groupHolder);
                    } else {
                        showAppliedState(groupHolder);
                    }
                } else {
                    showAppliedState(groupHolder);
                }
            } else {
                // 未下载状态
                showFreeState(groupHolder);
            }

            // Fresh listeners are attached on every bind, so a reused holder acts on its current
            // position and item rather than on those it was bound to before.
            groupHolder.applyView.setOnClickListener(new ApplyClickListener(this, position, item));
            groupHolder.backgroundView.setOnClickListener(new ItemClickListener(this, item, position, groupHolder));
        }
    }

    public final void bindBannerHolder() {
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, so onCreateViewHolder always takes the group branch.
        return 1;
    }

    /**
     * Free state: only the free badge is visible, and both download animations are cleared before
     * the download view is hidden so they stop running.
     */
    public final void showFreeState(GroupViewHolder groupHolder) {
        groupHolder.freeView.setVisibility(View.VISIBLE);
        groupHolder.downloadView.outerView.clearAnimation();
        groupHolder.downloadView.innerView.clearAnimation();
        groupHolder.applyView.setVisibility(View.GONE);
        groupHolder.downloadView.setVisibility(View.GONE);
    }

    /**
     * Downloading state: hides the free and apply buttons and starts the outer and inner
     * animations that the download view itself supplies.
     */
    public final void showDownloadingState(GroupViewHolder groupHolder) {
        groupHolder.freeView.setVisibility(View.GONE);
        groupHolder.downloadView.setVisibility(View.VISIBLE);
        groupHolder.downloadView.outerView.startAnimation(groupHolder.downloadView.outerAnimation);
        groupHolder.downloadView.innerView.startAnimation(groupHolder.downloadView.innerAnimation);
        groupHolder.applyView.setVisibility(View.GONE);
    }


    /**
     * Applied state: only the apply button is visible, with the download animations cleared as in
     * the free state.
     */
    public final void showAppliedState(GroupViewHolder groupHolder) {
        groupHolder.freeView.setVisibility(View.GONE);
        groupHolder.downloadView.outerView.clearAnimation();
        groupHolder.downloadView.innerView.clearAnimation();
        groupHolder.downloadView.setVisibility(View.GONE);

        groupHolder.applyView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // The row count comes from the shop's group count, not from filterItems.size().
        return itemCount;
    }

    /**
     * The views it finds are held only in constructor locals, so the holder keeps no references
     * besides itemView.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {

        public BannerViewHolder(View itemView) {
            super(itemView);

            ImageView bannerView = itemView.findViewById(R.id.banner);

            TextView groupClassView = itemView.findViewById(R.id.group_class);
        }
    }

    /**
     * An inner class, so it can read the adapter's typeface; the three text views get that
     * typeface once when the holder is created, not on every bind.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public ImageView backgroundView;

        public TextView classView;    // 效果分类文本栏

        public TextView nameView;

        public TextView sizeView;

        public RecyclingTransitionView downloadView;

        public ImageView freeView;   // 免费按钮

        public ImageView applyView;   // 应用按钮

        public ImageView newView;   // 新标记

        public GroupViewHolder(View itemView) {
            super(itemView);

            backgroundView = itemView.findViewById(R.id.background);

            classView = itemView.findViewById(R.id.tv_filter_group_class);

            nameView = itemView.findViewById(R.id.tv_filter_group_name);

            sizeView = itemView.findViewById(R.id.tv_filter_group_size);

            downloadView = itemView.findViewById(R.id.download);

            freeView = itemView.findViewById(R.id.free);

            applyView = itemView.findViewById(R.id.apply);

            newView = itemView.findViewById(R.id.filter_new);

            classView.setTypeface(typeface);
            nameView.setTypeface(typeface);
            sizeView.setTypeface(typeface);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // When no filter has been applied, there is nothing to restore.
        if (appliedFilters.size() == 0) {
            return;
        }

        int position = holder.getAdapterPosition();

        FilterItem item = filterItems.get(position);
        if (item == null) {
            return;
        }

        // 重新显示时，恢复下载中的动画
        GroupViewHolder groupHolder = (GroupViewHolder) holder;

        // An item still downloading gets its indicator animations started again when its row
        // reattaches; rows in other states are left as the last bind set them.
        if (item.downloading && animationEnabled) {
            // 加载中状态
            showDownloadingState(groupHolder);
        }
    }

    public interface FilterShopListener {
    }
}

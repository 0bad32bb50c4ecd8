package app.editor.library.editimage.adapter.filter.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.FilterShopAdapter;

import app.editor.library.editimage.shop.FilterItem;

/**
 * The apply button of a got group: the shop closes and hands the group to the editor, both as its
 * result and by the filter_apply broadcast, each naming the group.
 */
public class ApplyClickListener implements View.OnClickListener {
    public final FilterShopAdapter adapter;
    public final int position;
    public final FilterItem item;

    public ApplyClickListener(FilterShopAdapter adapter, int position, FilterItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Activity shop = (Activity) adapter.context;
        shop.sendBroadcast(new Intent("filter_apply").putExtra(FilterShopActivity.EXTRA_FILTER_NAME, item.group).setPackage(shop.getPackageName()));
        shop.setResult(1, new Intent().putExtra(FilterShopActivity.EXTRA_FILTER_NAME, item.group));
        shop.finish();
    }
}

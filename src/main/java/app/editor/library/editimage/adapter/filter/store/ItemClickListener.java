/*
 * This class is both the card's click handler and the download's callback. onClick starts
 * downloadFilterPack with itself as the PackCallback. onStart, onSuccess and onError then set the
 * item's flags, keep it in appliedFilters only while it downloads, and redraw the card.
 */
package app.editor.library.editimage.adapter.filter.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.FilterShopAdapter;
import com.lorlalin.background.editor.R;

import java.io.File;

import app.base.common.state.AppState;
import app.base.common.toast.ToastUtils;
import app.bitmap.util.BitmapUtils;
import app.editor.library.editimage.shop.FilterItem;
import lib.imageedit.editor.module.store.download.FilterConfig;
import lib.imageedit.editor.module.store.download.PackCallback;

/**
 * A tap on a shop card gets its group: the group's LUT files are downloaded into files/<group>,
 * the group's preference set to 1, and the editor told by the all_download_successful broadcast.
 */
public class ItemClickListener implements View.OnClickListener, PackCallback {
    public final FilterShopAdapter adapter;
    public final FilterItem item;
    public final int position;
    public final FilterShopAdapter.GroupViewHolder holder;

    public ItemClickListener(FilterShopAdapter adapter, FilterItem item, int position, FilterShopAdapter.GroupViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.holder = holder;
    }

    /**
     * The pack's address is the store base plus the group and ".zip"; for example, group "film"
     * gives storeUrl + "film.zip". onSuccess broadcasts this same string.
     */
    public String url() {
        return FilterConfig.storeUrl + item.group + ".zip";
    }

    @Override
    public void onClick(View v) {
        // A group that is already got or still running ignores taps, so a second tap never starts
        // a second download of the same pack.
        if (item.downloaded || item.downloading) return;
        Context context = adapter.context;
        if (!AppState.isNetworkAvailable(context)) {
            ToastUtils.makeText(context, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // The pack goes into files/<group>, with the zip named <group>.zip. The adapter's context
        // is cast to Activity here, so it must be one.
        BitmapUtils.downloadFilterPack(context.getApplicationContext(), url(), new File(context.getFilesDir(), item.group).getAbsolutePath(),
                item.group + ".zip", item.group, this, (Activity) context);
    }

    @Override
    public void onStart() {
        item.downloading = true;
        adapter.appliedFilters.add(item);
        adapter.showDownloadingState(holder);
    }

    @Override
    public void onSuccess() {
        item.downloading = false;
        item.downloaded = true;
        // The flag array shares its index with the card's position in the adapter.
        adapter.unlockedFlags[position] = 1;
        adapter.appliedFilters.remove(item);
        adapter.notifyItemChanged(position);
        Intent intent = new Intent("all_download_successful").putExtra("urlGroupName", url()).putExtra("flag", item.group);
        adapter.context.sendBroadcast(intent.setPackage(adapter.context.getPackageName()));
    }

    @Override
    public void onError() {
        item.downloading = false;
        // An error clears only downloading, so downloaded stays false and a later tap can try the
        // pack again.
        adapter.appliedFilters.remove(item);
        adapter.notifyItemChanged(position);
        ToastUtils.makeText(adapter.context, R.string.error, Toast.LENGTH_SHORT).show();
    }
}

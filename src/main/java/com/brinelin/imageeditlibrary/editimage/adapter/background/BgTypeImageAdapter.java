/*
 * Shows the pictures of one background category in a list and reports a tap to the
 * OnBackgroundSelectListener. Binding and select both ask the same question: is the category
 * bundled (category 0), or is its download flag set in the default shared preferences? Bundled
 * pictures come from drawables, downloaded ones are decoded from the category's folder, and
 * missing ones show a placeholder with the item's number and a download badge. A tap on a missing
 * category starts a single pack download. When it succeeds, the list redraws and the tap is
 * replayed through select, but only if the same category is still shown.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.background;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.editimage.adapter.SwatchHolder;
import com.lorlalin.background.editor.R;

import java.io.File;

import app.base.common.state.AppState;
import app.base.common.toast.ToastUtils;
import app.bitmap.util.BitmapUtils;
import app.editor.image.edit.background.OnBackgroundSelectListener;
import lib.imageedit.editor.module.store.download.PackCallback;

/**
 * The background tool's picture list for one category. Fashion (0) is bundled; the others
 * (flower 1, snow 2, fantasy 3, drip 4, weather 5, poster 6) are packs downloaded on first use:
 * <name>.zip unpacks <name>_bg_1..3 (JPEG for drip, PNG for the others) with their front masks
 * <name>_mask_1..3.png into the category's folder, and sets the preference bg_<name> to 1.
 */
public class BgTypeImageAdapter extends RecyclerView.Adapter<BgTypeImageAdapter.ImageHolder> {
    /**
     * The index of a name in this array is the value of category. The name builds the folder, the
     * picture file names, the zip name and the preference key.
     */
    public static final String[] CATEGORIES = {"fashion", "flower", "snow", "fantasy", "drip", "weather", "poster"};
    public static final int[] FASHION = {R.drawable.bg_fashion_1, R.drawable.bg_fashion_2, R.drawable.bg_fashion_3};
    /**
     * Item count for every downloaded category, matching the suffixes _1 to _3 used when building
     * file names.
     */
    public static final int PACK_SIZE = 3;
    public static final String PACK_URL = "https://cdn.example/bg_category/";
    public final Activity activity;
    public final OnBackgroundSelectListener listener;
    /**
     * category indexes CATEGORIES, so it must stay within 0 to 6. selectedPosition is -1 when
     * nothing is highlighted.
     */
    public int category, selectedPosition = -1;
    /**
     * One flag for all categories: while any pack downloads, taps on any other undownloaded
     * category are ignored. Both the success and the error callbacks clear it.
     */
    private boolean downloading;

    public BgTypeImageAdapter(Activity activity, OnBackgroundSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static class ImageHolder extends SwatchHolder {
        public ImageHolder(ViewGroup parent) {
            super(parent);
        }
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public String getFolder(String name) {
        // For "snow" this gives <external files dir>/background/snow.
        return activity.getExternalFilesDir(null) + File.separator + "background" + File.separator + name;
    }

    public boolean isDownloaded(String name) {
        // Only the value 1 counts as downloaded; a missing key reads as 0.
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("bg_" + name, 0) == 1;
    }

    @Override
    public int getItemCount() {
        return category == 0 ? FASHION.length : PACK_SIZE;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        String name = CATEGORIES[category];
        boolean downloaded = category == 0 || isDownloaded(name);
        // Undownloaded items are labelled 1 to 3 (position + 1); downloaded ones show no label.
        holder.name.setText(downloaded ? "" : String.valueOf(position + 1));
        holder.download.setVisibility(downloaded ? View.GONE : View.VISIBLE);
        if (category == 0) {
            holder.image.setImageResource(FASHION[position]);
        } else if (downloaded) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, one sixteenth of the pixels, which is
            // enough for a list thumbnail.
            options.inSampleSize = 4;
            // Category 4 at position 0 gives "drip_bg_1.jpg"; category 1 at position 2 gives
            // "flower_bg_3.png".
            String file = name + "_bg_" + (position + 1) + (name.contains("drip") ? ".jpg" : ".png");
            holder.image.setImageBitmap(BitmapFactory.decodeFile(getFolder(name) + File.separator + file, options));
        } else {
            holder.image.setImageResource(R.color.download_dialog_bg);
        }
        holder.setSelected(position == selectedPosition);
        // The position is read at click time rather than captured here, so it can be -1 once the
        // item has left the adapter; select ignores that.
        holder.itemLayout.setOnClickListener(v -> select(holder.getAdapterPosition()));
    }

    /** Picks the picture; a category not downloaded yet is fetched first, then the picture picked. */
    public void select(final int position) {
        if (position < 0) return;
        final String name = CATEGORIES[category];
        if (category == 0 || isDownloaded(name)) {
            // Highlighting happens before the listener call, so the list redraws even if the
            // listener is slow.
            selectedPosition = position;
            notifyDataSetChanged();
            if (category == 0) {
                listener.onImageBackgroundSelected(position, BitmapFactory.decodeResource(activity.getResources(), FASHION[position]));
            } else {
                // Downloaded categories hand over the folder and the picture and mask prefixes,
                // not a decoded bitmap.
                listener.onOnlineBackgroundSelected(position, getFolder(name), name + "_bg_", name + "_mask_");
            }
        } else if (!AppState.isNetworkAvailable(activity)) {
            ToastUtils.makeText(activity, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
        } else if (!downloading) {
            downloading = true;
            // Captured so that a download finishing after the user switched category does not pick
            // a picture in the wrong list.
            final int packCategory = category;
            BitmapUtils.downloadFilterPack(activity, PACK_URL + name + ".zip", getFolder(name), name + ".zip", "bg_" + name, new PackCallback() {
                public void onStart() {
                }

                public void onSuccess() {
                    downloading = false;
                    notifyDataSetChanged();
                    // Replays the tap; this time isDownloaded should be true, so the picture is
                    // picked.
                    if (category == packCategory) select(position);
                }

                public void onError() {
                    downloading = false;
                    ToastUtils.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }, activity);
        }
    }
}

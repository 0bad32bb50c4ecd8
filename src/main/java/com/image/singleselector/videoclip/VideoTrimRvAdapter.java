/*
 * Callers fill the public items list directly. Each item is drawn in a plain ImageView that is
 * created in code and centre-cropped, and its width is set again on every bind. Every bind decodes
 * the thumbnail file on the calling thread.
 */
package com.image.singleselector.videoclip;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The thumbnail strip under the trim handles: one picture per item, itemWidth wide (0: its own). */
public class VideoTrimRvAdapter extends RecyclerView.Adapter<VideoTrimRvAdapter.Holder> {
    public List<VideoEditInfo> items = new ArrayList<>();
    private final Context context;
    private final int itemWidth;

    public VideoTrimRvAdapter(Context context, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A width of 0 is only a placeholder, because onBindViewHolder sets the real width.
        view.setLayoutParams(new RecyclerView.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VideoEditInfo item = items.get(position);
        // Example: with itemWidth 0 and an item width of 120, the item is 120 px wide; with an
        // itemWidth of 90, every item is 90 px.
        holder.itemView.getLayoutParams().width = itemWidth != 0 ? itemWidth : item.width;
        ((ImageView) holder.itemView).setImageBitmap(BitmapFactory.decodeFile(item.path));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}

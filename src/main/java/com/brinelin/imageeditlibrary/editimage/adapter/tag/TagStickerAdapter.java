/*
 * Shows the fragment's stickerResIds as plain ImageViews 70 dp wide with 6 dp padding, and gives
 * the selected one a background. A tap marks that item selected, asks the fragment to add a
 * sticker from that resource index, and switches the fragment's flipper to its second child. The
 * array is read live from the fragment, so the list is empty until it is set.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.tag;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.editimage.fragment.AddTagFragment;
import com.lorlalin.background.editor.R;

import app.base.common.util.DimenUtils;

/** The tag labels to pick from; a tap adds a tag with that label and turns to its text. */
public class TagStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final AddTagFragment fragment;
    /**
     * -1 means no label is highlighted.
     */
    public int selectedPosition = -1;

    public TagStickerAdapter(Context context, AddTagFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setSelectedSticker(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null array yields an empty list rather than an exception.
        return fragment.stickerResIds == null ? 0 : fragment.stickerResIds.length;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView label = new ImageView(context);
        label.setLayoutParams(new RecyclerView.LayoutParams(DimenUtils.dp2px(70.0F), ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = DimenUtils.dp2px(6.0F);
        label.setPadding(padding, padding, padding, padding);
        label.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the ImageView.
        return new RecyclerView.ViewHolder(label) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int p) {
        // The click uses the position from this bind; it stays correct only while the array is
        // unchanged between binds.
        final int position = p;
        ImageView label = (ImageView) holder.itemView;
        label.setImageResource(fragment.stickerResIds[position]);
        // 0 clears any background left over when a recycled view was the selected one.
        label.setBackgroundResource(position == selectedPosition ? R.drawable.shape_filter_item_bg_sticker : 0);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlight first, then add the tag, then flip, so the label list already shows
                // the pick when the flipper changes.
                setSelectedSticker(position);
                fragment.addStickerFromResource(position);
                fragment.flipper.setDisplayedChild(1);
            }
        });
    }
}

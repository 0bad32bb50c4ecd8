package lib.imageedit.editor.module.ui.filter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;

/**
 * A list of filters: each item shows the thumbnail through its filter, with its name; item 0 is
 * the original. The tapped item is marked; selectedPosition -1 marks none.
 */
public abstract class FilterAdapterBase extends RecyclerView.Adapter<FilterAdapterBase.ItemHolder> {
    public final Context context;
    public final Bitmap thumbnail;
    public int selectedPosition = -1;
    /** The editor's bottom bar and strength label, handed over by the filter fragment. */
    public View bottomBar, alphaLayout;
    public Bitmap[] previews;

    protected FilterAdapterBase(Context context, Bitmap thumbnail) {
        this.context = context;
        this.thumbnail = thumbnail;
    }

    public abstract String getName(int position);

    /** The thumbnail seen through the filter at position (from 1), as a bitmap of its own. */
    public abstract Bitmap makePreview(Bitmap thumbnail, int position);

    public abstract void onItemClick(int position);

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        if (previews == null) previews = new Bitmap[getItemCount()];
        if (position > 0 && previews[position] == null && thumbnail != null && !thumbnail.isRecycled()) {
            try {
                previews[position] = makePreview(thumbnail, position);
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }
        Bitmap preview = position == 0 ? thumbnail : previews[position];
        holder.thumb.setImageBitmap(preview != null && !preview.isRecycled() ? preview : null);
        holder.name.setText(getName(position));
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            int clicked = holder.getBindingAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) return;
            selectedPosition = clicked;
            notifyDataSetChanged();
            onItemClick(clicked);
        });
    }

    /** Recycles the previews; the thumbnail belongs to the fragment. */
    public void release() {
        if (previews != null) {
            for (Bitmap preview : previews) {
                if (preview != null && preview != thumbnail) preview.recycle();
            }
            previews = null;
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final ImageView thumb;
        public final TextView name;

        public ItemHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.filter_thumb);
            name = itemView.findViewById(R.id.filter_name);
        }
    }
}

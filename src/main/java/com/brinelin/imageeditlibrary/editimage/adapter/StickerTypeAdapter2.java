/*
 * Runs the strip of sticker category tabs above the sticker grid. sources always starts with two
 * empty placeholders for the fixed collection and recommend tabs, followed by the file paths of
 * the category icons. Tapping a tab highlights it and calls the fragment's showStickerTab with the
 * index and a name. The name is empty for the two fixed tabs, and for the others it is the parent
 * folder of the icon file. setSources and the constructor both keep the two placeholders first, so
 * a file at files[i] always sits at index i + 2.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.fragment.StirckerFragment;

import app.base.common.util.DimenUtils;
import app.base.view.helper.CollectionViewUtils;

import java.io.File;
import java.util.ArrayList;

public class StickerTypeAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public StirckerFragment fragment;
    public ArrayList<String> sources = new ArrayList<>();
    /**
     * Starts at 0, so the collection tab is highlighted before any tap.
     */
    public int selectedIndex = 0;
    public Context context;

    public StickerTypeAdapter2(StirckerFragment fragment) {
        this.fragment = fragment;
        // Falls back to getContext when the fragment is not attached to an activity.
        context = fragment.getActivity();
        if (context == null) {
            context = fragment.getContext();
        }
        // The placeholders reserve indices 0 and 1 for the fixed tabs, so paths are never read at
        // those positions.
        sources.add(0, "");
        sources.add(1, "");
    }

    /**
     * Example: index 3 with sources[3] = "/x/cat/icon.png" sets selectedIndex to 3 and passes
     * "/x/cat" with 3. An index out of range throws inside the try after the redraw and is
     * swallowed.
     */
    public void selectType(int index) {
        try {
            if (index == 0 || index == 1) {
                selectedIndex = index;
                notifyDataSetChanged();
                fragment.showStickerTab("", index);
            } else {
                selectedIndex = index;
                notifyDataSetChanged();
                File dir = new File(sources.get(index));
                String name = dir.getParent();
                fragment.showStickerTab(name, index);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The placeholders are rebuilt before the files are appended, which keeps the two-slot offset.
     * selectedIndex is not reset, so it may point to a different tab after a reload.
     */
    public void setSources(ArrayList<String> files) {
        sources.clear();
        sources.add(0, "");
        sources.add(1, "");
        for (int i = 0; i < files.size(); i++) {
            sources.add(files.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sources.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int p) {
        final ImageHolder viewHolder = (ImageHolder) holder;

        final int position = p;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.icon.getLayoutParams();

        // The fixed tabs draw 40dp icons and file tabs draw 25dp icons; params is reset on every
        // bind because holders are reused across both kinds.
        if (position == 0 || position == 1) {
            params.width = DimenUtils.dp2px(40f);
            params.height = DimenUtils.dp2px(40f);
        } else {
            params.width = DimenUtils.dp2px(25f);
            params.height = DimenUtils.dp2px(25f);
        }

        viewHolder.icon.setLayoutParams(params);
        try {
            if (position == 0) {
                viewHolder.icon.setImageResource(R.drawable.ic_cutbg_collection);
            } else if (position == 1) {
                viewHolder.icon.setImageResource(R.drawable.ic_cutbg_recommend);
            } else {
                // The file is decoded on each bind; if it cannot be decoded, decodeFile returns
                // null and the icon is cleared.
                Bitmap bitmap = BitmapFactory.decodeFile(sources.get(position));
                viewHolder.icon.setImageBitmap(bitmap);
            }
            viewHolder.primeIcon.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        if (selectedIndex == position) {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.shape_filter_item_bg_sticker);
        } else {
            // Resource 0 removes the highlight left by any earlier binding of this reused holder.
            viewHolder.itemLayout.setBackgroundResource(0);
        }
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the binding-time position, which is valid until setSources rebinds the
                // rows.
                selectType(position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;
        view = CollectionViewUtils.inflate(viewGroup, R.layout.view_sticker_type_item, viewGroup, false);
        return new ImageHolder(view);
    }


    public class ImageHolder extends RecyclerView.ViewHolder {

        public FrameLayout itemLayout;
        public ImageView icon;
        public ImageView primeIcon;

        public ImageHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.sticker_item_layout);
            icon = view.findViewById(androidx.media.R.id.icon);
            primeIcon = view.findViewById(R.id.prime_icon);
        }

    }
}

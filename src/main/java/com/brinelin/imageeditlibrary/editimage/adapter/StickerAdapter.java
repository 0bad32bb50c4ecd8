/*
 * Shows stickers as a grid of thumbnails built from a list of path strings, and forwards taps to
 * the owning fragment's addSticker. Two public flags set how rows behave: useLocalSource picks the
 * image-loading branch, and hasAddItem turns position 0 into an "add" tile and sends long presses
 * to a delete dialog. Without hasAddItem, a long press instead adds the path to the fragment's
 * static recentStickerPaths list and to sticker_table. Selection is one shared index, and every
 * change redraws the whole list. setStickers does not notify, so callers must refresh the list
 * after it.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.fragment.StirckerFragment;

import app.base.common.AppUtils;
import app.base.common.toast.ToastUtils;
import app.base.common.util.DimenUtils;
import shared.edit.image.module.sticker.StickerDatabaseHelper;
import app.base.view.helper.CollectionViewUtils;

import java.util.ArrayList;

/**
 * 贴纸adapter
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When true, rows load only inside the hasAddItem branch, choosing between file paths and
     * content URIs. When false, each path goes straight to Glide and the prime badge is hidden.
     */
    public boolean useLocalSource;
    /**
     * Makes position 0 special in three places: it shows ic_add_sticker, a tap calls
     * addSticker(path, true), and its long press is ignored by StickerDeleteListener.
     */
    public boolean hasAddItem;
    /**
     * Built once and applied as the default options on every Glide request, so all rows share the
     * full disk cache, no animation or transform, and the same placeholder.
     */
    public RequestOptions requestOptions;

    public StirckerFragment fragment;
    public ArrayList<String> stickerPaths = new ArrayList<>();

    /**
     * -1 matches no row, so every selectIcon is hidden; StickerDeleteConfirmListener resets it to
     * -1 after a removal.
     */
    public int selectedPosition = -1;

    public StickerAdapter(StirckerFragment fragment) {
        this.fragment = fragment;
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .dontTransform()
                .placeholder(R.drawable.sticker_place_holder_icon);
    }

    /**
     * Copies each element into the adapter's own list, so later changes to the caller's list are
     * not seen; a null argument throws before anything is cleared.
     */
    public void setStickers(ArrayList<String> paths) {
        stickerPaths.clear();
        for (int i = 0; i < paths.size(); i++) {
            stickerPaths.add(paths.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return stickerPaths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int p) {
        // The cast holds because onCreateViewHolder only ever creates ImageHolder.
        final ImageHolder viewHolder = (ImageHolder) holder;
        // The listeners below capture this binding-time index and path, and keep them until the
        // row is bound again.
        final int position = p;
        final String path = stickerPaths.get(position);

        if (selectedPosition == position) {
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectIcon.setVisibility(View.GONE);
        }

        if (useLocalSource) {
            if (hasAddItem) {
                try {
                    if (position == 0) {
                        Glide.with(fragment.getActivity()).setDefaultRequestOptions(requestOptions).load(R.drawable.ic_add_sticker).thumbnail(0.2f).into(viewHolder.itemImage);
                    } else {
                        // On Android 10 and later, paths containing the app's package name load as
                        // plain paths, and all other paths are turned into a content URI through
                        // AppUtils.getImageUri first.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (path.contains(fragment.getActivity().getPackageName())) {
                                Glide.with(fragment.getActivity()).setDefaultRequestOptions(requestOptions).load(path).thumbnail(0.2f).into(viewHolder.itemImage);
                            } else {
                                Glide.with(fragment.getActivity()).setDefaultRequestOptions(requestOptions).load(AppUtils.getImageUri(fragment.getActivity(), path)).thumbnail(0.2f).into(viewHolder.itemImage);
                            }
                        } else {
                            Glide.with(fragment.getActivity()).setDefaultRequestOptions(requestOptions).load(path).thumbnail(0.2f).into(viewHolder.itemImage);
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else {
            try {
                Glide.with(fragment.getActivity()).setDefaultRequestOptions(requestOptions).load(path).thumbnail(0.2f).into(viewHolder.itemImage);
                // The prime badge is hidden only in this branch; local-source rows leave it as
                // inflated.
                viewHolder.primeIcon.setVisibility(View.GONE);
            } catch (Exception e) {
            }

        }


        if (viewHolder.itemImage != null) {
            viewHolder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The add tile passes true to addSticker and leaves the selection alone;
                        // every other row passes false after selecting itself.
                        if (hasAddItem && position == 0) {
                            if (fragment != null) {
                                fragment.addSticker(path, true);
                            }
                        } else {
                            if (useLocalSource) {
                                // The index is set before notifyDataSetChanged so that the rebind
                                // shows the check on this row and hides it on the one selected
                                // before.
                                selectedPosition = position;
                                notifyDataSetChanged();
                                if (fragment != null) {
                                    fragment.addSticker(path, false);
                                }

                            } else {
                                selectedPosition = position;
                                notifyDataSetChanged();
                                if (fragment != null) {
                                    fragment.addSticker(path, false);
                                }
                            }

                        }

                    } catch (Exception e) {
                    }
                }
            });
            // The delete dialog is offered only in add-item mode; otherwise a long press saves the
            // sticker as recent.
            if (hasAddItem) {
                viewHolder.itemImage.setOnLongClickListener(new StickerDeleteListener(this, position));
            } else {
                viewHolder.itemImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Only stickers that AppUtils.isStickerAvailable accepts can be saved; the
                        // others show a toast asking for a download first.
                        if (AppUtils.isStickerAvailable(fragment.getActivity(), path)) {
                            // The static list is shared across adapters, and this contains check
                            // keeps one entry per path in both the list and the table.
                            if (StirckerFragment.recentStickerPaths.contains(path)) {
                                ToastUtils.makeText(fragment.getActivity(), R.string.already_add, Toast.LENGTH_SHORT).show();
                            } else {
                                StirckerFragment.recentStickerPaths.add(path);
                                ToastUtils.makeText(fragment.getActivity(), R.string.add_successfully, Toast.LENGTH_SHORT).show();
                                // The new recent sticker gets its row in sticker_table.
                                SQLiteDatabase db = StickerDatabaseHelper.getInstance(fragment.getActivity())
                                        .getReadableDatabase();
                                ContentValues cv = new ContentValues();
                                // The column name must match the one StickerDeleteConfirmListener
                                // deletes by, or removed stickers would stay in the table.
                                cv.put("sticker_path_name", path);
                                db.insert("sticker_table", null, cv);
                            }
                        } else {
                            ToastUtils.makeText(fragment.getActivity(), R.string.need_download_sticker, Toast.LENGTH_SHORT).show();
                        }
                        // Returning true in every branch consumes the long press, so the click
                        // listener does not also fire.
                        return true;
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;
        // attachToRoot is false because RecyclerView attaches the item view itself.
        view = CollectionViewUtils.inflate(viewGroup, R.layout.view_sticker_item, viewGroup, false);
        return new ImageHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // A single constant type means every row reuses the same ImageHolder layout.
        return 1;
    }

    public class ImageHolder extends RecyclerView.ViewHolder {

        public View itemBg;
        public ImageView itemImage;
        public View selectIcon;
        public FrameLayout primeIconLayout;
        public ImageView primeIcon;

        public ImageHolder(View view) {
            super(view);
            itemBg = view.findViewById(R.id.item_bg);
            itemImage = view.findViewById(R.id.item);
            selectIcon = view.findViewById(R.id.item_select);
            primeIconLayout = view.findViewById(R.id.prime_icon_layout);
            primeIcon = view.findViewById(R.id.prime_icon);


            // The background, selection overlay and prime layout all get the same computed width
            // and a 60dp height, so the overlays cover the background exactly; they are sized
            // once, when the holder is created.
            FrameLayout.LayoutParams bgLayoutParams = (FrameLayout.LayoutParams) itemBg.getLayoutParams();
            // Despite its name, this value is used as the item width.
            int padding = CollectionViewUtils.computeItemSize(48f, AppUtils.getScreenWidth(), 5);
            bgLayoutParams.width = padding;
            bgLayoutParams.height = DimenUtils.dp2px(60f);

            itemBg.setLayoutParams(bgLayoutParams);

            FrameLayout.LayoutParams selectIconLayoutParams = (FrameLayout.LayoutParams) selectIcon.getLayoutParams();
            selectIconLayoutParams.width = CollectionViewUtils.computeItemSize(48f, AppUtils.getScreenWidth(), 5);
            selectIconLayoutParams.height = DimenUtils.dp2px(60f);

            selectIcon.setLayoutParams(selectIconLayoutParams);

            FrameLayout.LayoutParams primeIconLayoutParams = (FrameLayout.LayoutParams) primeIconLayout.getLayoutParams();
            primeIconLayoutParams.width = CollectionViewUtils.computeItemSize(48f, AppUtils.getScreenWidth(), 5);
            primeIconLayoutParams.height = DimenUtils.dp2px(60f);

            primeIconLayout.setLayoutParams(primeIconLayoutParams);

        }

    }

}

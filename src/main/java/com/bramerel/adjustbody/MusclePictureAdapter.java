/*
 * Shows thumbnails of one kind of picture, either bundled drawables or files from a downloaded
 * folder, and turns a tapped one into a ScaleRotateView sticker. The constructor fixes the file
 * list once, by type. Binding and addShape then read it by the same position. selectedPosition is
 * shared between binding and the click handler, so the chosen cell keeps its highlight.
 * shapeLayout must be set before the first tap, because addShape adds to it.
 */
package com.bramerel.adjustbody;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.shapeview.ScaleRotateView;
import com.lorlalin.background.editor.R;

import app.base.common.util.DimenUtils;
import app.base.common.util.FileUtils2;
import app.bitmap.util.BitmapUtils;
import app.body.edit.AssetDownloader;

import java.io.File;
import java.util.List;

/**
 * The tattoo and muscle pictures of one kind: 0 the bundled skeletons, 1 constellations, 2 coloured
 * tattoos, 3 body abs, the last three from their downloaded folders. A tap lays the picture over
 * the image as a new sticker in shapeLayout and chooses it.
 */
public class MusclePictureAdapter extends RecyclerView.Adapter<MusclePictureAdapter.Holder> {
    public static final int[] SKELETONS = {R.drawable.tattoo_skeleton_1, R.drawable.tattoo_skeleton_2, R.drawable.tattoo_skeleton_3,
            R.drawable.tattoo_skeleton_4, R.drawable.tattoo_skeleton_5, R.drawable.tattoo_skeleton_6};
    public FrameLayout shapeLayout;
    public LinearLayout alphaLayout;
    public SeekBar alphaSeekBar;
    public ImageButton compareButton;
    public RecyclerView recyclerView;
    /**
     * -1 means nothing is chosen, so no cell gets the accent background until the first tap.
     */
    public int selectedPosition = -1;
    private final AdjustLegActivity activity;
    private final int type;
    private final List<File> files;

    public MusclePictureAdapter(AdjustLegActivity activity, int type) {
        this.activity = activity;
        this.type = type;
        // The array is indexed by type, so type must be 0 to 3. Slot 0 is null because the
        // skeletons come from SKELETONS, not from a folder.
        String[] dirs = {null, AssetDownloader.getConstellationDir(activity), AssetDownloader.getColoredTattooDir(activity), AssetDownloader.getBodyAbsDir(activity)};
        // files stays null for type 0, and each use of it below sits behind a type check.
        files = type == 0 ? null : FileUtils2.listFiles(dirs[type]);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(ImageView view) {
            super(view);
        }
    }

    @Override
    public int getItemCount() {
        return type == 0 ? SKELETONS.length : files.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(activity);
        int size = DimenUtils.dp2px(64), padding = DimenUtils.dp2px(6);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(padding, padding, padding, padding);
        // FIT_CENTER keeps each thumbnail's proportions inside the padded square.
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        ImageView view = (ImageView) holder.itemView;
        if (type == 0) {
            view.setImageResource(SKELETONS[position]);
        } else {
            // The thumbnail is decoded with 128 by 128 passed as its size. addShape later decodes
            // the whole file with BitmapFactory for the sticker.
            view.setImageBitmap(BitmapUtils.decodeSampledBitmap(activity, files.get(position).getPath(), 128, 128));
        }
        // A background of 0 is transparent, which clears a highlight left on a recycled holder.
        view.setBackgroundColor(position == selectedPosition ? activity.getResources().getColor(R.color.accent_color) : 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // Rebinding every cell removes the accent from the old choice and puts it on the
                // new one.
                notifyDataSetChanged();
                addShape(position);
            }
        });
    }

    private void addShape(int position) {
        // Decodes the full picture again rather than reusing the thumbnail, so the sticker keeps
        // its own resolution.
        Bitmap picture = type == 0 ? BitmapFactory.decodeResource(activity.getResources(), SKELETONS[position]) : BitmapFactory.decodeFile(files.get(position).getPath());
        ScaleRotateView shape = new ScaleRotateView(activity, new BitmapDrawable(activity.getResources(), picture));
        shape.touched = true;
        // Each tap adds another sticker, and earlier ones stay in the layout. MATCH_PARENT lets
        // the sticker view cover the whole layout.
        shapeLayout.addView(shape, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shapeLayout.setVisibility(View.VISIBLE);
        // setPackage limits the "choose_shape" broadcast to receivers in this app.
        activity.sendBroadcast(new Intent("choose_shape").setPackage(activity.getPackageName()));
    }
}

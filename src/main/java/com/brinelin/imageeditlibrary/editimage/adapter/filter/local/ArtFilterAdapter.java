/*
 * Builds a filter list where item 0 is the unfiltered photo and item n lays the (n-1)th texture
 * file of a pack directory over the image with a Porter-Duff mode. The constructor sorts the
 * directory listing so that indexes stay stable between runs, and the item count is limited by
 * both the names and the textures. Previews blend onto the thumbnail. A tap blends onto the
 * fragment's sourceBitmap and passes the result to applyArtFilter, or null for item 0. Subclasses
 * supply their own directory, name array and mode through the protected constructor.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.lorlalin.background.editor.R;

import java.io.File;
import java.util.Arrays;

import lib.imageedit.editor.module.store.download.FilterConfig;
import lib.imageedit.editor.module.ui.filter.adapter.FilterAdapterBase;

/**
 * The art filters of the downloaded art pack: each texture of the pack, in name order, is laid
 * over the photo, stretched to its size, in overlay mode.
 */
public class ArtFilterAdapter extends FilterAdapterBase {
    public final FilterListFragment fragment;
    public final String[] names;
    public final File[] textures;
    public final PorterDuff.Mode mode;

    public ArtFilterAdapter(Context context, Bitmap thumbnail, FilterListFragment fragment) {
        this(context, thumbnail, fragment, FilterConfig.artDir(context), R.array.art_filters, PorterDuff.Mode.OVERLAY);
    }

    protected ArtFilterAdapter(Context context, Bitmap thumbnail, FilterListFragment fragment, String dir, int namesId, PorterDuff.Mode mode) {
        super(context, thumbnail);
        this.fragment = fragment;
        this.mode = mode;
        names = context.getResources().getStringArray(namesId);
        File[] files = new File(dir).listFiles();
        // listFiles returns null when the directory is missing, so an undownloaded pack leaves
        // only the original item.
        textures = files == null ? new File[0] : files;
        // Files sort by pathname, so index n - 1 is always the same texture for a given pack.
        Arrays.sort(textures);
    }

    @Override
    public int getItemCount() {
        // The extra one is the original item. With 10 names and 4 textures this gives 5 items;
        // with 3 names and 4 textures it gives 3.
        return Math.min(names.length, textures.length + 1);
    }

    @Override
    public String getName(int position) {
        return names[position];
    }

    @Override
    public Bitmap makePreview(Bitmap thumbnail, int position) {
        return blend(thumbnail, position);
    }

    /** The photo with the texture at position laid over it, as a new bitmap. */
    public Bitmap blend(Bitmap photo, int position) {
        // Item n uses texture n - 1 because item 0 is the original.
        Bitmap texture = BitmapFactory.decodeFile(textures[position - 1].getAbsolutePath());
        // A mutable ARGB_8888 copy leaves the input untouched and gives the Canvas something to
        // draw on.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(mode));
        // A null source rect takes the whole texture and stretches it to the photo's bounds;
        // FILTER_BITMAP_FLAG smooths that scaling.
        new Canvas(result).drawBitmap(texture, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        texture.recycle();
        return result;
    }

    public BitmapDrawable filtered(int position) {
        // null stands for "no filter" on item 0.
        return position == 0 ? null : new BitmapDrawable(context.getResources(), blend(fragment.sourceBitmap, position));
    }

    @Override
    public void onItemClick(int position) {
        fragment.applyArtFilter(filtered(position), position, names[position]);
    }
}

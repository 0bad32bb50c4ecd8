package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.lorlalin.background.editor.R;

import lib.editor.core.module.resource.shape.ShapeResourceUtils;

/**
 * Loads the frame tool's frames: a texture (bundled) that the frame's ring is tiled with, or a
 * shape (downloaded) that the picture is cut to, with its shadow.
 */
public class FrameHelper {
    public static final int CATEGORY_TEXTURE = 0, CATEGORY_SHAPE = 1;
    /** The textures; the border page's backgrounds are the same pictures. */
    public static final int[] TEXTURES = {R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3,
            R.drawable.texture_4, R.drawable.texture_5, R.drawable.texture_6};
    /** The texture tile; the shape as downloaded, its mask at the picture's size and that mask's shadow. */
    public Bitmap textureBitmap, shapeBitmap, maskBitmap, shadowBitmap;
    /** The frame as loaded for the view (texture or mask), and the view's last composition. */
    public Bitmap frameBitmap, cacheBitmap;
    private final Context context;

    public FrameHelper(Context context) {
        this.context = context;
    }

    /** Loads frame index of the category for a picture of width by height; a missing frame leaves frameBitmap null. */
    public void load(int category, int index, int width, int height) {
        recycleBitmap(textureBitmap);
        recycleBitmap(shapeBitmap);
        recycleBitmap(maskBitmap);
        recycleBitmap(shadowBitmap);
        textureBitmap = shapeBitmap = maskBitmap = shadowBitmap = frameBitmap = null;
        if (category == CATEGORY_TEXTURE) {
            frameBitmap = textureBitmap = BitmapFactory.decodeResource(context.getResources(), TEXTURES[index % TEXTURES.length]);
            return;
        }
        shapeBitmap = BitmapFactory.decodeFile(ShapeResourceUtils.getShapePath(context, index));
        if (shapeBitmap == null) return;
        frameBitmap = maskBitmap = Bitmap.createScaledBitmap(shapeBitmap, width, height, true);
        shadowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint shade = new Paint();
        shade.setColorFilter(new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.SRC_IN));
        new Canvas(shadowBitmap).drawBitmap(maskBitmap, 0, 0, shade);
    }

    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }
}

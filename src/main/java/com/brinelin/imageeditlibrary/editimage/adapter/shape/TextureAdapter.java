/*
 * Reuses FrameAdapter's binding and tap handling but lists the drawables in FrameHelper.TEXTURES.
 * A tap still reaches applyFrameIndex, with the texture's index.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.shape;

import com.brinelin.imageeditlibrary.editimage.adapter.SwatchHolder;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameFragment;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;

/** The frame page's bundled textures, listed and picked as the shape frames are. */
public class TextureAdapter extends FrameAdapter {
    public TextureAdapter(FrameFragment host) {
        super(host);
    }

    @Override
    public int getItemCount() {
        // The count follows the drawable array, not the number of downloaded shapes.
        return FrameHelper.TEXTURES.length;
    }

    @Override
    protected void bindThumb(SwatchHolder holder, int position) {
        // Drawables need no file decoding.
        holder.image.setImageResource(FrameHelper.TEXTURES[position]);
    }
}

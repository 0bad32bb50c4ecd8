/*
 * Builds three icons, each tied to the event its tap runs, and gives them to the fragment's
 * sticker view. It then clears the view's stickers and adds one drawable sticker made from the
 * editor's main bitmap. The fragment's editActivity and stickerView must already be set when this
 * runs.
 */
package app.editor.image.edit.background;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment;
import com.lorlalin.background.editor.R;

import java.util.Arrays;

import app.sticker.core.icon.CommitEvent;
import app.sticker.core.icon.DrawableSticker;
import app.sticker.core.icon.FlipEvent;
import app.sticker.core.icon.ScaleEvent;
import app.sticker.core.icon.StickerIcon;

/**
 * Puts the freshly segmented cut-out on the background tool's sticker canvas, as its only sticker,
 * in the middle, with the commit, scale and flip icons.
 */
public class StickerInitRunnable implements Runnable {
    private final BackgroundFragment fragment;

    public StickerInitRunnable(BackgroundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // If any step throws, the run ends silently, and the steps before it stay done.
        try {
            StickerIcon commit = new StickerIcon(ContextCompat.getDrawable(fragment.editActivity, R.drawable.sticker_ic_commit_white_18dp), 0);
            commit.iconEvent = new CommitEvent();
            StickerIcon scale = new StickerIcon(ContextCompat.getDrawable(fragment.editActivity, R.drawable.sticker_ic_scale_white_18dp), 3);
            scale.iconEvent = new ScaleEvent();
            StickerIcon flip = new StickerIcon(ContextCompat.getDrawable(fragment.editActivity, R.drawable.sticker_ic_flip_white_18dp), 1);
            flip.iconEvent = new FlipEvent();
            fragment.stickerView.setIcons(Arrays.asList(commit, scale, flip));
            // Clearing before adding keeps a second run from stacking another cut-out on top of
            // the first.
            fragment.stickerView.removeAllStickers();
            fragment.stickerView.addSticker(new DrawableSticker(new BitmapDrawable(Bitmap.createBitmap(fragment.editActivity.mainBitmap))), 1);
        } catch (Exception e) {
        }
    }
}

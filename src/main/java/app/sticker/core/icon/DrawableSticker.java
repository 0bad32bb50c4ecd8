/*
 * Sets the drawable's bounds to its intrinsic size once, then draws it through the sticker's
 * matrix, so the matrix alone moves, scales and turns it.
 */
package app.sticker.core.icon;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.sticker.core.model.Sticker;

/** A sticker showing a drawable at its intrinsic size, before its matrix. */
public class DrawableSticker extends Sticker {
    public final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // A drawable with no intrinsic size reports -1 for both sides and gets empty bounds.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving and restoring the canvas keeps the matrix from applying to whatever is drawn
        // afterwards.
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }
}

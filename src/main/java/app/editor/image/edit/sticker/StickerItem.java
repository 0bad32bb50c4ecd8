package app.editor.image.edit.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One sticker on the editor's sticker panel: its bitmap, where it stands on the panel (a matrix
 * that moves, scales, turns and mirrors it), and its help box, the frame drawn around it while it
 * is selected, with the delete, flip and scale/rotate handles at three of its corners.
 */
public class StickerItem {
    public final Bitmap bitmap;
    public final Matrix matrix = new Matrix();
    public boolean showHelpBox = true;
    /** The help box's margin around the bitmap, in panel pixels. */
    public float marginX, marginY;
    /** The help box's corners on the panel: top left, top right, bottom right, bottom left. */
    public final float[] corners = new float[8];

    /** Sized so that its longer side is half the shorter side of width x height, centred on (x, y). */
    public StickerItem(Bitmap bitmap, float width, float height, float x, float y, float margin) {
        this.bitmap = bitmap;
        float scale = Math.min(width, height) / 2 / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(x - bitmap.getWidth() * scale / 2, y - bitmap.getHeight() * scale / 2);
        marginX = marginY = margin;
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    /** Grows the help box by dw x dh (shrinks it for negative values); with resize the sticker grows with it. */
    public void adjustBounds(int dw, int dh, boolean resize) {
        if (resize) {
            float[] c = center();
            matrix.postScale((width() + dw) / width(), (width() + dw) / width(), c[0], c[1]);
        }
        marginX += dw / 2f;
        marginY += dh / 2f;
    }

    /** Turns and scales about the centre as a handle moves from (fromX, fromY) to (toX, toY). */
    public void scaleRotate(float fromX, float fromY, float toX, float toY) {
        float[] c = center();
        double from = Math.hypot(fromX - c[0], fromY - c[1]);
        if (from < 1) {
            return;
        }
        float scale = (float) (Math.hypot(toX - c[0], toY - c[1]) / from);
        double degrees = Math.toDegrees(Math.atan2(toY - c[1], toX - c[0]) - Math.atan2(fromY - c[1], fromX - c[0]));
        matrix.postScale(scale, scale, c[0], c[1]);
        matrix.postRotate((float) degrees, c[0], c[1]);
    }

    /** Mirrors the sticker left to right in place. */
    public void flip() {
        matrix.preScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
    }

    /** Whether the panel point (x, y) falls on the sticker. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    public float[] center() {
        float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(c);
        return c;
    }

    /** The sticker's width on the panel. */
    public float width() {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]) * bitmap.getWidth();
    }

    public void draw(Canvas canvas, Paint bitmapPaint, Paint framePaint, Bitmap[] handles) {
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!showHelpBox) {
            return;
        }
        float scale = width() / bitmap.getWidth();
        float mx = marginX / scale, my = marginY / scale;
        float[] local = {-mx, -my, bitmap.getWidth() + mx, -my, bitmap.getWidth() + mx, bitmap.getHeight() + my, -mx, bitmap.getHeight() + my};
        matrix.mapPoints(corners, local);
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(corners[2 * i], corners[2 * i + 1], corners[2 * j], corners[2 * j + 1], framePaint);
        }
        // Delete at the top left, flip at the top right, scale/rotate at the bottom right.
        for (int i = 0; i < 3; i++) {
            canvas.drawBitmap(handles[i], corners[2 * i] - handles[i].getWidth() / 2f, corners[2 * i + 1] - handles[i].getHeight() / 2f, bitmapPaint);
        }
    }

    /** The handle (0 delete, 1 flip, 2 scale/rotate) at the panel point (x, y), or -1. */
    public int handleAt(float x, float y, float radius) {
        for (int i = 0; showHelpBox && i < 3; i++) {
            if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) <= radius) {
                return i;
            }
        }
        return -1;
    }
}

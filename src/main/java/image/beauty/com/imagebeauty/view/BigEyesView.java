/*
 * Holds a working copy of the screen's picture and a stack of earlier versions. enlargeEyes
 * rebuilds both eyes from the opening picture with the face points, while a tap magnifies a small
 * circle of the current picture. Both run bulge, which reads one bitmap and writes into a separate
 * copy. Then push stacks the old picture, swaps in the new one and enables undo. open must come
 * first.
 */
package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.lorlalin.background.editor.R;

import java.util.ArrayList;
import java.util.List;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.points.BlushKeyPoint;

/**
 * Big eyes: the picture magnified around each eye's centre, most at the centre and not at all at
 * the circle's rim; a tap magnifies around the tapped point. Each step can be undone.
 */
public class BigEyesView extends FittedBitmapView {
    /**
     * Pictures that push replaced, oldest first.
     */
    public List<Bitmap> undoBitmaps = new ArrayList<>();
    public Bitmap currentBitmap;
    private Bitmap baseBitmap;
    private GestureFrameLayout gestureView;

    public BigEyesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void open(BeautyActivity activity) {
        baseBitmap = currentBitmap = start(activity, gestureView);
    }

    /** Both eyes of the opening picture enlarged by strength 0..1 (face points in its pixels). */
    public void enlargeEyes(float[] points, float strength) {
        // Starts from the opening picture each time, so a new strength replaces the last effect
        // rather than adding to it.
        Bitmap result = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (int eye : new int[]{BlushKeyPoint.LEFT_EYE, BlushKeyPoint.RIGHT_EYE}) {
            float[] bounds = BlushKeyPoint.bounds(points, eye, 16);
            // The radius is 2.2 eye half widths, and strength 1 becomes 0.5, so the centre samples
            // at half distance and is magnified twice.
            bulge(baseBitmap, result, bounds[0], bounds[1], bounds[2] * 2.2f, strength * 0.5f);
        }
        push(result);
    }

    private void push(Bitmap result) {
        undoBitmaps.add(currentBitmap);
        currentBitmap = result;
        activity.undoButton.setImageResource(R.drawable.ic_undo_beauty);
        activity.undoButton.setEnabled(true);
        invalidate();
    }

    /**
     * Magnifies src around (cx, cy) into dst: a pixel at distance r inside the radius shows the
     * source at r * (1 - strength * (1 - r² / radius²)).
     */
    static void bulge(Bitmap src, Bitmap dst, float cx, float cy, float radius, float strength) {
        int width = src.getWidth(), height = src.getHeight();
        // The circle's box is clipped to the bitmap; a box wholly outside it leaves dst as it was.
        int left = Math.max(0, (int) (cx - radius)), top = Math.max(0, (int) (cy - radius));
        int right = Math.min(width, (int) (cx + radius) + 1), bottom = Math.min(height, (int) (cy + radius) + 1);
        if (right <= left || bottom <= top) {
            return;
        }
        int[] in = new int[width * height], out = new int[(right - left) * (bottom - top)];
        src.getPixels(in, 0, width, 0, 0, width, height);
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                float dx = x - cx, dy = y - cy, d2 = (dx * dx + dy * dy) / (radius * radius);
                // At strength 0.3 a pixel at the centre samples at 0.7 of its offset, one at half
                // radius (d2 0.25) at 0.775, and one at the rim or beyond at 1, so the edge meets
                // the unchanged picture.
                float k = d2 < 1 ? 1 - strength * (1 - d2) : 1;
                int sx = Math.min(width - 1, Math.max(0, Math.round(cx + dx * k)));
                int sy = Math.min(height - 1, Math.max(0, Math.round(cy + dy * k)));
                out[(y - top) * (right - left) + x - left] = in[sy * width + sx];
            }
        }
        dst.setPixels(out, 0, right - left, left, top, right - left, bottom - top);
    }

    public Bitmap getSaveBitmap() {
        return currentBitmap;
    }

    @Override
    public void reset() {
        undoBitmaps.clear();
        currentBitmap = baseBitmap = null;
    }

    public void setBigEyesGestureView(GestureFrameLayout view) {
        gestureView = view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFitted(canvas, currentBitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (currentBitmap == null) {
            return false;
        }
        // Only the lifting finger acts; returning true through the gesture keeps its events
        // coming.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float[] point = toBitmap(currentBitmap, event.getX(), event.getY());
            Bitmap result = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // mapRadius(1) gives view pixels per bitmap pixel, so the radius is 24 view pixels: at
            // scale 0.5 that is 48 bitmap pixels.
            bulge(currentBitmap, result, point[0], point[1], 24 / fitMatrix(currentBitmap).mapRadius(1f), 0.3f);
            push(result);
        }
        return true;
    }
}

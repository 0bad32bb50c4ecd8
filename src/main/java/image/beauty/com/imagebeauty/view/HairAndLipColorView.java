/*
 * Keeps same-sized bitmaps in step: the untouched copy, a fully recoloured copy and an alpha-only
 * mask. Each colour, opacity, region or stroke change ends in compose. compose cuts the recoloured
 * copy by the mask and lays it over the copy at the chosen opacity into resultBitmap, the bitmap
 * onDraw shows. open must run first, since it creates the mask, working and result bitmaps the
 * other methods draw into; close and reset recycle them all.
 */
package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.lorlalin.background.editor.R;

import java.util.ArrayList;
import java.util.List;

import image.beauty.com.imagebeauty.BeautyActivity;

/**
 * Hair colour, lipstick and teeth whitening: the picture recoloured as a whole (colorBitmap) shows
 * through a mask, drawn with the given opacity over the original. The mask is the lips the face
 * points outline (eraseBitmap), if any, with the user's paint strokes added and eraser strokes
 * taken away; strokes can be undone and redone.
 */
public class HairAndLipColorView extends FittedBitmapView {
    /** A stroke in the bitmap's pixels: paint (mode 1) or erase (mode 2), of a width. */
    public static class PathInfo {
        public final Path path = new Path();
        public final int mode;
        public final float width;

        PathInfo(int mode, float width) {
            this.mode = mode;
            this.width = width;
        }
    }

    /**
     * manualEditEnabled is set once a lip region is given and cleared by open; drawPathEnabled
     * gates touches.
     */
    public boolean manualEditEnabled, drawPathEnabled;
    /** 0 no drawing, 1 paint, 2 erase. */
    public int mode, undoCount;
    public PathInfo currentPath;
    /**
     * Finished strokes in drawing order; each newly finished stroke clears redoPaths.
     */
    public List<PathInfo> paths = new ArrayList<>(), redoPaths = new ArrayList<>();
    /**
     * All are the picture's size; maskBitmap and eraseBitmap hold alpha only, and eraseBitmap is
     * the filled lip region, not an eraser layer.
     */
    public Bitmap originalBitmap, colorBitmap, tempBitmap, maskBitmap, resultBitmap, eraseBitmap;
    public Canvas drawCanvas;
    /**
     * alpha runs 0..255 (204 is 80 percent); paintWidth and radius are in view pixels.
     */
    private int alpha = 204, paintWidth = 38, radius = 19;
    private boolean showCircle;
    private GestureFrameLayout gestureView;
    private final Paint maskPaint = new Paint(), colorPaint = new Paint(), alphaPaint = new Paint();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG), circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HairAndLipColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With SRC_IN the colour survives only where the mask drawn first has alpha.
        colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(2);
    }

    /** A dye: each pixel's lightness carries the colour, so the hair's or lips' texture stays. */
    public static ColorMatrix tint(int color) {
        // A pixel of luminance 128 comes out as the colour itself (0.8 from the scaled grey plus
        // 0.2 fixed); darker pixels go darker and lighter ones lighter, clamped to 255.
        float r = Color.red(color) / 160f, g = Color.green(color) / 160f, b = Color.blue(color) / 160f;
        return new ColorMatrix(new float[]{
                0.299f * r, 0.587f * r, 0.114f * r, 0, Color.red(color) * 0.2f,
                0.299f * g, 0.587f * g, 0.114f * g, 0, Color.green(color) * 0.2f,
                0.299f * b, 0.587f * b, 0.114f * b, 0, Color.blue(color) * 0.2f,
                0, 0, 0, 1, 0});
    }

    /** Whitening: each pixel turned to its grey and lifted towards white. */
    public static ColorMatrix whiten() {
        // The coefficients sum to 1.02 with 40 added: a grey of 100 becomes 142 in all three
        // channels, and alpha is kept.
        return new ColorMatrix(new float[]{
                0.3f, 0.6f, 0.12f, 0, 40,
                0.3f, 0.6f, 0.12f, 0, 40,
                0.3f, 0.6f, 0.12f, 0, 40,
                0, 0, 0, 1, 0});
    }

    /** Starts the tool on the screen's picture with a colouring, shown in place of the image view. */
    public void open(BeautyActivity activity, ColorMatrix coloring) {
        // start resets, recycling the last session's bitmaps, and returns the fresh copy the other
        // bitmaps are sized from.
        originalBitmap = start(activity, gestureView);
        int width = originalBitmap.getWidth(), height = originalBitmap.getHeight();
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(maskBitmap);
        // Progress is in percent: 80 gives 204.
        alpha = activity.alphaSeekBar.getProgress() * 255 / 100;
        paintWidth = Math.max(1, activity.paintSizeSeekBar.getProgress());
        manualEditEnabled = false;
        enterPaintMode();
        showModeButtons();
        // Must follow the bitmaps' creation, since compose returns early while resultBitmap is
        // null.
        setColor(coloring);
        activity.paintAdjustLayout.setVisibility(View.VISIBLE);
        activity.paintDivider.setVisibility(View.VISIBLE);
    }

    /** Closes the tool, as cancelling it does. */
    public void close() {
        activity.paintAdjustLayout.setVisibility(View.GONE);
        // The gesture state is reset before the layout is hidden, then the bitmaps are recycled.
        gestureView.getController().resetState();
        gestureView.setVisibility(View.GONE);
        reset();
        setVisibility(View.GONE);
    }

    public void setColor(ColorMatrix coloring) {
        colorBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(coloring));
        // Colours the whole picture; the mask decides where it shows, so strokes survive a colour
        // change.
        new Canvas(colorBitmap).drawBitmap(originalBitmap, 0, 0, paint);
        compose();
        invalidate();
    }

    /** Colours the region (the lips) at once; the paint and eraser then only touch it up. */
    public void setAutoMask(Path region) {
        eraseBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ALPHA_8);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The region is filled opaque into its own bitmap, so redraw can lay it down again under
        // the strokes each time.
        new Canvas(eraseBitmap).drawPath(region, fill);
        manualEditEnabled = true;
        // With mode 0 and drawing off, touches are ignored until paint or erase is chosen.
        mode = 0;
        drawPathEnabled = false;
        showModeButtons();
        redraw();
        invalidate();
    }

    /** The paint and eraser buttons as the mode is. */
    private void showModeButtons() {
        activity.paintButton.setImageResource(mode == 1 ? R.drawable.ic_edit_seclect : R.drawable.ic_edit);
        activity.eraserButton.setImageResource(mode == 2 ? R.drawable.ic_eraser_select : R.drawable.ic_eraser_beauty);
        activity.paintText.setTextColor(getResources().getColor(mode == 1 ? R.color.accent_color : R.color.white_text_color));
        activity.eraserText.setTextColor(getResources().getColor(mode == 2 ? R.color.accent_color : R.color.white_text_color));
    }

    /** The mask again from the region and the strokes, then the picture. */
    public void redraw() {
        if (maskBitmap == null) {
            return;
        }
        // The mask is rebuilt from scratch, region first and then strokes in order. An eraser
        // stroke removes the region and earlier paint under it, and later paint can cover it
        // again.
        maskBitmap.eraseColor(0);
        if (eraseBitmap != null) {
            drawCanvas.drawBitmap(eraseBitmap, 0, 0, maskPaint);
        }
        for (PathInfo stroke : paths) {
            drawStroke(stroke);
        }
        // The stroke in progress is drawn last, so it shows as the finger moves.
        if (currentPath != null) {
            drawStroke(currentPath);
        }
        compose();
    }

    private void drawStroke(PathInfo stroke) {
        strokePaint.setStrokeWidth(stroke.width);
        // CLEAR zeroes the mask's alpha along the stroke, while paint draws opaque; the shared
        // paint is set again for each stroke.
        strokePaint.setXfermode(stroke.mode == 2 ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        drawCanvas.drawPath(stroke.path, strokePaint);
    }

    private void compose() {
        if (resultBitmap == null || colorBitmap == null) {
            return;
        }
        tempBitmap.eraseColor(0);
        Canvas canvas = new Canvas(tempBitmap);
        // Mask first, then the colour through SRC_IN: the layer holds the colour with the mask's
        // alpha.
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        canvas.drawBitmap(colorBitmap, 0, 0, colorPaint);
        Canvas result = new Canvas(resultBitmap);
        result.drawBitmap(originalBitmap, 0, 0, null);
        alphaPaint.setAlpha(alpha);
        // At alpha 204 a fully masked pixel is 80 percent colour and 20 percent original.
        result.drawBitmap(tempBitmap, 0, 0, alphaPaint);
    }

    public Bitmap getSaveBitmap() {
        // Composed again so the result reflects the latest mask and opacity.
        compose();
        return resultBitmap;
    }

    @Override
    public void reset() {
        // Each bitmap that exists is recycled, then all are dropped, so drawing, redraw and
        // compose skip them until the next open.
        for (Bitmap bitmap : new Bitmap[]{originalBitmap, colorBitmap, tempBitmap, maskBitmap, resultBitmap, eraseBitmap}) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        originalBitmap = colorBitmap = tempBitmap = maskBitmap = resultBitmap = eraseBitmap = null;
        currentPath = null;
        paths.clear();
        redoPaths.clear();
        undoCount = 0;
    }

    public int getMode() {
        return mode;
    }

    public void enterPaintMode() {
        mode = 1;
        drawPathEnabled = true;
    }

    public void enterEraseMode() {
        mode = 2;
        drawPathEnabled = true;
    }

    public void setCanDrawPath(boolean enabled) {
        drawPathEnabled = enabled;
    }

    /** The colour's opacity, 0 to 100. */
    public void setAlpha(int percent) {
        // Integer maths: 50 percent gives 127.
        alpha = percent * 255 / 100;
        compose();
    }

    public void setShowCircle(boolean show) {
        showCircle = show;
        invalidate();
    }

    public void setPaintWidth(int width) {
        paintWidth = width;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setHairAndLipColorGestureView(GestureFrameLayout view) {
        gestureView = view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFitted(canvas, resultBitmap);
        if (showCircle) {
            // A white ring at the view's centre, its radius in view pixels.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        }
    }

    /** One finger paints or erases, in the bitmap's pixels; a finished stroke can be undone. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not drawing, or with no picture, the touch is left unhandled.
        if (!drawPathEnabled || mode == 0 || originalBitmap == null) {
            return false;
        }
        float[] point = toBitmap(originalBitmap, event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The width is in bitmap pixels so the stroke looks paintWidth view pixels wide:
                // 38 at scale 0.5 is 76.
                currentPath = new PathInfo(mode, paintWidth / fitMatrix(originalBitmap).mapRadius(1f));
                currentPath.path.moveTo(point[0], point[1]);
                // A tiny segment makes a tap without movement leave a round dot.
                currentPath.path.lineTo(point[0] + 0.1f, point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.path.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    currentPath.path.lineTo(point[0], point[1]);
                    paths.add(currentPath);
                    currentPath = null;
                    redoPaths.clear();
                    activity.undoButton.setImageResource(R.drawable.ic_undo_beauty);
                    activity.undoButton.setEnabled(true);
                    activity.redoButton.setImageResource(R.drawable.ic_redo_select_beauty);
                    activity.redoButton.setEnabled(false);
                    activity.commitButton.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Every event rebuilds the mask from all strokes and recomposes.
        redraw();
        invalidate();
        return true;
    }
}

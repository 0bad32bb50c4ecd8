package com.jalrevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.loading.RotateLoading;

import java.util.ArrayList;
import java.util.List;

import app.base.common.util.DimenUtils;

/**
 * The cut-out canvas: shows the bitmap fitted to the view and edits it under the finger, the
 * brush sitting offset pixels above it. MANUAL_CLEAR erases with a round brush, REPAIR_CLEAR
 * paints the source photo back, AUTO_CLEAR draws a lasso that LassoTask cuts along. In ZOOM, or
 * with touch off, the touches go on to the layout around it, which pans and zooms this view.
 * Every finished stroke or cut is a new bitmap pushed on undoBitmaps; bitmaps on the stacks are
 * never drawn on.
 */
public class DrawView extends View {
    public enum DrawViewAction {AUTO_CLEAR, MANUAL_CLEAR, REPAIR_CLEAR, ZOOM}

    /** The lasso size the paint bar sets (5..300). */
    public static float autoClearSize = 60;

    public Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG), pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public List<Bitmap> undoBitmaps = new ArrayList<>(), redoBitmaps = new ArrayList<>();
    /** currentBitmap is shown and edited; undo ends at recognizedBitmap, the last one loaded, or at sourceBitmap, the first, which restore paints back. */
    public Bitmap currentBitmap, recognizedBitmap, sourceBitmap;
    public ImageView undoButton, redoButton, autoExcludeButton;
    public LinearLayout autoExcludeLayout;
    public TextView autoExcludeText;
    public boolean autoExcludeEnabled, touchEnabled, repairMode, lassoContainsCorner, lassoPending;
    public float offset = DimenUtils.dpToPx(65f);
    public DrawViewAction currentAction = DrawViewAction.ZOOM;
    public CutOutActivity activity;
    public RotateLoading loadingView;
    /** The lasso shown and cut, and the last one the finger finished; in bitmap pixels. */
    public Path lassoPath = new Path(), savedLassoPath = new Path();
    public int bitmapWidth, bitmapHeight;
    public LassoTask lassoTask;
    /** Message 0 redraws the view. */
    public Handler handler = new Handler(Looper.getMainLooper(), message -> {
        invalidate();
        return true;
    });

    private final Matrix matrix = new Matrix(), inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG), brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path screenPath = new Path();
    private Bitmap strokeBitmap;
    private Canvas strokeCanvas;
    private float strokeSize = 60, lastX, lastY, cursorX, cursorY;
    private boolean touching;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointerPaint.setColor(0x66FFFFFF);
        pathPaint.setColor(0xFFF7B935);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(DimenUtils.dpToPx(2f));
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Shows a new bitmap with an empty history. */
    public void loadBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        currentBitmap = recognizedBitmap = bitmap;
        if (sourceBitmap == null) {
            sourceBitmap = bitmap;
        }
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        undoBitmaps.clear();
        redoBitmaps.clear();
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        invalidate();
    }

    public void setAction(DrawViewAction action) {
        currentAction = action;
        lassoPath.reset();
        savedLassoPath.reset();
        lassoPending = false;
        invalidate();
    }

    public void setStrokeSize(int size) {
        strokeSize = size;
    }

    /** Drops a stroke in progress and hides the brush. */
    public void resetState() {
        strokeBitmap = null;
        strokeCanvas = null;
        onTouchUp();
    }

    public void onTouchUp() {
        touching = false;
        invalidate();
    }

    /** Renders the view into its drawing cache, which the border is drawn from. */
    public void prepareCache() {
        setDrawingCacheEnabled(true);
        destroyDrawingCache();
        buildDrawingCache();
    }

    boolean touchOn() {
        return touchEnabled;
    }

    /** With auto exclude on, a lasso round the top left corner encloses background: its inside goes, else its outside. */
    boolean cutsInside() {
        return autoExcludeEnabled && lassoContainsCorner;
    }

    /** The history step the screen shows next; a new step drops the redo entries. */
    void push(Bitmap bitmap) {
        currentBitmap = bitmap;
        undoBitmaps.add(bitmap);
        redoBitmaps.clear();
        undoButton.setEnabled(true);
        redoButton.setEnabled(false);
        invalidate();
    }

    /** Fits the bitmap in the view, centred. */
    private float fit() {
        float scale = Math.min(getWidth() / (float) currentBitmap.getWidth(), getHeight() / (float) currentBitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - currentBitmap.getWidth() * scale) / 2, (getHeight() - currentBitmap.getHeight() * scale) / 2);
        matrix.invert(inverse);
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (currentBitmap == null || !touchOn() || currentAction == DrawViewAction.ZOOM) {
            return false;
        }
        float scale = fit() * getScaleX();
        cursorX = event.getX();
        cursorY = event.getY() - offset / getScaleX();
        float[] point = {cursorX, cursorY};
        inverse.mapPoints(point);
        float x = point[0], y = point[1];
        boolean lasso = currentAction == DrawViewAction.AUTO_CLEAR;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (lasso) {
                    lassoPath.reset();
                    lassoPath.moveTo(x, y);
                } else {
                    strokeBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    strokeCanvas = new Canvas(strokeBitmap);
                    brushPaint.setStrokeWidth(strokeSize / scale);
                    boolean repair = currentAction == DrawViewAction.REPAIR_CLEAR;
                    brushPaint.setXfermode(new PorterDuffXfermode(repair ? PorterDuff.Mode.SRC : PorterDuff.Mode.CLEAR));
                    BitmapShader shader = null;
                    if (repair) {
                        shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        Matrix toCurrent = new Matrix();
                        toCurrent.setScale(bitmapWidth / (float) sourceBitmap.getWidth(), bitmapHeight / (float) sourceBitmap.getHeight());
                        shader.setLocalMatrix(toCurrent);
                    }
                    brushPaint.setShader(shader);
                    strokeCanvas.drawPoint(x, y, brushPaint);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (lasso) {
                    lassoPath.lineTo(x, y);
                } else if (strokeCanvas != null) {
                    strokeCanvas.drawLine(lastX, lastY, x, y, brushPaint);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (lasso) {
                    lassoPath.close();
                    savedLassoPath.set(lassoPath);
                    lassoPending = true;
                } else if (strokeBitmap != null) {
                    push(strokeBitmap);
                }
                resetState();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A second finger: the layout takes over to zoom, and the unfinished stroke goes.
                lassoPath.set(savedLassoPath);
                resetState();
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentBitmap == null) {
            return;
        }
        fit();
        canvas.drawBitmap(strokeBitmap != null ? strokeBitmap : currentBitmap, matrix, bitmapPaint);
        if (currentAction == DrawViewAction.AUTO_CLEAR) {
            lassoPath.transform(matrix, screenPath);
            canvas.drawPath(screenPath, pathPaint);
        } else if (touching) {
            canvas.drawCircle(cursorX, cursorY, strokeSize / 2 / getScaleX(), pointerPaint);
            canvas.drawCircle(cursorX, cursorY, strokeSize / 2 / getScaleX(), pathPaint);
        }
    }

    /** Cuts along the lasso: clears the outside of it, or its inside when cutsInside(), into a new history step. */
    public static class LassoTask extends AsyncTask<Integer, Void, Bitmap> {
        private final DrawView view;
        private final Bitmap source;
        private final Path path;

        public LassoTask(DrawView view) {
            this.view = view;
            source = view.currentBitmap;
            path = new Path(view.lassoPath);
            if (!view.cutsInside()) {
                path.setFillType(Path.FillType.INVERSE_WINDING);
            }
        }

        @Override
        protected void onPreExecute() {
            view.loadingView.setVisibility(View.VISIBLE);
            view.loadingView.start();
        }

        @Override
        protected Bitmap doInBackground(Integer... corner) {
            Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
            Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            new Canvas(result).drawPath(path, clear);
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            view.loadingView.stop();
            view.loadingView.setVisibility(View.GONE);
            view.lassoTask = null;
            view.lassoPath.reset();
            view.savedLassoPath.reset();
            view.push(result);
        }
    }
}

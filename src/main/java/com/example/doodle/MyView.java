package com.example.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alexvasilkov.gestures.views.GestureFrameLayout;

import lib.doodle.action.DrawAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The doodle canvas: shows baseBitmap fitted to the view with the strokes on a layer of their own
 * above it. One finger draws with the current tool; the gesture layout around it zooms and pans.
 * Tool modes: 1 colour brush, 2 eraser (clears strokes, so the picture shows again), 3 dotted,
 * 4 neon and 6 double-line colour brushes, 5 pattern brush (patternBitmap), 7 stamp brush (the
 * thumbnail chosen by paintMode). Style modes for modes 1 and 3 to 6: 0 curve, 1 line, 2 circle,
 * 3 rectangle. Widths are screen pixels, so a stroke looks as wide at any picture size and zoom.
 */
public class MyView extends View {
    public Bitmap baseBitmap;
    public Bitmap patternBitmap;
    /** Radius of the size preview ring drawn in the middle of the view; 0 hides it. */
    public int brushSize;
    public int savedBrushSize;
    /** 100 draws hard edges; less blurs them. */
    public int paintHardness = 100;
    /** The stamp of tool mode 7: thumbnail number, from 1. */
    public int paintMode = 1;
    public List<DrawAction> undoStack = new ArrayList<>();
    public List<DrawAction> redoStack = new ArrayList<>();
    private Bitmap layer, beforeStroke, stampSource;
    private Canvas layerCanvas;
    private final List<DrawAction> stroke = new ArrayList<>();
    private final Path path = new Path();
    private final Matrix fitMatrix = new Matrix();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int toolMode = 1, styleMode, paintColor = Color.WHITE, paintAlpha = 255, strokeWidth = 12;
    private float startX, startY, lastX, lastY;
    private GestureFrameLayout paintGestureView;

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(2);
    }

    public void setPaintGestureView(GestureFrameLayout view) {
        paintGestureView = view;
    }

    public void setToolMode(int mode) {
        toolMode = mode;
    }

    public void setPaintStyleMode(int mode) {
        styleMode = mode;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setPaintAlpha(int alpha) {
        paintAlpha = alpha;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    /** Makes the stroke layer for baseBitmap, once it is known. */
    public void prepareDraw() {
        if (layer == null && baseBitmap != null) {
            layer = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
        }
    }

    public void updateBrush() {
        invalidate();
    }

    /** Loads the stamp for paintMode from the screen's thumbnail list. */
    public void applyPaintMode() {
        List<Integer> thumbnails = ((MappingActivity) getContext()).thumbnailList;
        stampSource = BitmapFactory.decodeResource(getResources(), thumbnails.get(Math.max(0, Math.min(paintMode - 1, thumbnails.size() - 1))));
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /** Draws the layer again from the steps left on the undo stack. */
    public void rebuildCanvas() {
        if (layer == null) {
            return;
        }
        layer.eraseColor(Color.TRANSPARENT);
        for (DrawAction action : undoStack) {
            action.draw(layerCanvas);
        }
    }

    public void refreshCanvas() {
        invalidate();
    }

    /** The picture with the strokes on it, at the picture's size; null without a picture. */
    public Bitmap exportBitmap() {
        if (baseBitmap == null) {
            return null;
        }
        Bitmap result = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (layer != null) {
            new Canvas(result).drawBitmap(layer, 0, 0, null);
        }
        return result;
    }

    private boolean updateFitMatrix() {
        if (baseBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float scale = Math.min(getWidth() / (float) baseBitmap.getWidth(), getHeight() / (float) baseBitmap.getHeight());
        fitMatrix.setScale(scale, scale);
        fitMatrix.postTranslate((getWidth() - baseBitmap.getWidth() * scale) / 2, (getHeight() - baseBitmap.getHeight() * scale) / 2);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (updateFitMatrix()) {
            canvas.drawBitmap(baseBitmap, fitMatrix, null);
            if (layer != null) {
                canvas.drawBitmap(layer, fitMatrix, null);
            }
        }
        if (brushSize > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, brushSize, ringPaint);
        }
    }

    private Paint strokePaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        paint.setAlpha(paintAlpha);
        if (paintHardness < 100) {
            paint.setMaskFilter(new BlurMaskFilter(width * (100 - paintHardness) / 200f + 0.5f, BlurMaskFilter.Blur.NORMAL));
        }
        return paint;
    }

    /** The steps one stroke of the current tool draws, all along the same path. */
    private void beginStroke(float width) {
        stroke.clear();
        if (toolMode == 2) {
            Paint eraser = strokePaint(Color.BLACK, width);
            eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            stroke.add(new DrawAction(2, path, eraser, null));
        } else if (toolMode == 3) {
            Paint dots = strokePaint(paintColor, width);
            dots.setPathEffect(new DashPathEffect(new float[]{0, width * 2}, 0));
            stroke.add(new DrawAction(3, path, dots, null));
        } else if (toolMode == 4) {
            Paint glow = strokePaint(paintColor, width * 1.5f);
            glow.setMaskFilter(new BlurMaskFilter(width / 2, BlurMaskFilter.Blur.NORMAL));
            stroke.add(new DrawAction(4, path, glow, null));
            stroke.add(new DrawAction(42, path, strokePaint(Color.WHITE, width / 3), null));
        } else if (toolMode == 6) {
            stroke.add(new DrawAction(61, path, strokePaint(paintColor, width), null));
            stroke.add(new DrawAction(62, path, strokePaint(Color.WHITE, width * 0.6f), null));
            stroke.add(new DrawAction(63, path, strokePaint(paintColor, width * 0.2f), null));
        } else if (toolMode == 5 && patternBitmap != null) {
            Paint pattern = strokePaint(Color.WHITE, width);
            pattern.setShader(new BitmapShader(patternBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            stroke.add(new DrawAction(5, path, pattern, null));
        } else if (toolMode == 7 && stampSource != null) {
            int size = Math.max(1, Math.round(width));
            stroke.add(new DrawAction(7, path, strokePaint(Color.WHITE, width), Bitmap.createScaledBitmap(stampSource, size, size, true)));
        } else {
            stroke.add(new DrawAction(toolMode, path, strokePaint(paintColor, width), null));
        }
    }

    /** Extends a curve towards the finger (to it, at the end), or draws the shape anew. */
    private void shapePath(float x, float y, boolean end) {
        int style = toolMode == 2 || toolMode == 7 ? 0 : styleMode;
        if (style == 0 && end) {
            path.lineTo(x, y);
            return;
        } else if (style == 0) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            return;
        }
        path.reset();
        if (style == 1) {
            path.moveTo(startX, startY);
            path.lineTo(x, y);
        } else if (style == 2) {
            path.addCircle(startX, startY, (float) Math.hypot(x - startX, y - startY), Path.Direction.CW);
        } else {
            path.addRect(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y), Path.Direction.CW);
        }
    }

    /** The layer as it was before this stroke, with the stroke so far on it. */
    private void drawStroke() {
        layer.eraseColor(Color.TRANSPARENT);
        layerCanvas.drawBitmap(beforeStroke, 0, 0, null);
        for (DrawAction action : stroke) {
            action.draw(layerCanvas);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        prepareDraw();
        if (layer == null || !updateFitMatrix()) {
            return false;
        }
        Matrix toPicture = new Matrix();
        fitMatrix.invert(toPicture);
        float[] point = {event.getX(), event.getY()};
        toPicture.mapPoints(point);
        float x = point[0], y = point[1];
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            float zoom = paintGestureView == null ? 1 : paintGestureView.getChildAt(0).getScaleX();
            path.reset();
            path.moveTo(x, y);
            path.lineTo(x, y);
            startX = lastX = x;
            startY = lastY = y;
            beforeStroke = layer.copy(Bitmap.Config.ARGB_8888, false);
            beginStroke(strokeWidth / (fitMatrix.mapRadius(1) * zoom));
            drawStroke();
        } else if (beforeStroke == null) {
            return false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            shapePath(x, y, false);
            lastX = x;
            lastY = y;
            drawStroke();
        } else if (action == MotionEvent.ACTION_UP) {
            shapePath(x, y, true);
            drawStroke();
            for (DrawAction step : stroke) {
                step.path = new Path(path);
                undoStack.add(step);
            }
            redoStack.clear();
            beforeStroke = null;
            ((MappingActivity) getContext()).updateUndoRedoButtons();
            ((MappingActivity) getContext()).isAdPending |= ((MappingActivity) getContext()).isPatternMode;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            stroke.clear();
            drawStroke();
            beforeStroke = null;
        }
        return true;
    }
}

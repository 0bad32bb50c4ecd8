/*
 * Edits a tone curve per channel: four lists of control points in unit coordinates feed
 * CurveFilter, and the line drawn is the filter's own 256-entry table for the current channel.
 * Each edit goes through update, which passes the points to the filter, asks the GPU view to
 * render again and redraws this view. The graph square comes from the view size; until it has a
 * width, touches are refused and nothing is drawn.
 */
package com.adjust;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.adjust.CurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The tone-curve editor over the picture: a square graph of the current channel's curve (mode 0
 * RGB, 1 red, 2 green, 3 blue). A touch takes the nearest control point, or adds one, and drags
 * it; each change goes to the CurveFilter and the picture is rendered again.
 */
public class CurveView extends View {
    private static final int[] MODE_COLORS = {0xFFFFFFFF, 0xFFFF4040, 0xFF40FF40, 0xFF4080FF};
    /**
     * Indexed by mode; each list is kept in ascending x, with its first point at x 0 and its last
     * at x 1.
     */
    private final List<List<PointF>> points = new ArrayList<>();
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Both the grab distance for a point and the margin round the graph.
     */
    private final float touchRadius;
    private final RectF graph = new RectF();
    public CurveFilter curveFilter;
    private GPUImageView gpuImageView;
    private int currentMode;
    /**
     * Index of the dragged point in the current list, or -1.
     */
    private int selected = -1;

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        gridPaint.setColor(0x80FFFFFF);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(density);
        curvePaint.setStrokeWidth(2 * density);
        for (int mode = 0; mode < 4; mode++) {
            points.add(new ArrayList<PointF>());
        }
        reset();
    }

    public void setCurveFilter(CurveFilter curveFilter) {
        this.curveFilter = curveFilter;
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /** Lays the graph out as the largest square that fits, with room for the points at its edges. */
    public void prepare() {
        // Example: 600 by 400 px at density 2 gives touchRadius 48, side 304 and a graph from
        // 148,48 to 452,352. A view smaller than two touch radii gives a negative side, which
        // turns touches and drawing off.
        float side = Math.min(getWidth(), getHeight()) - 2 * touchRadius;
        graph.set((getWidth() - side) / 2f, (getHeight() - side) / 2f, (getWidth() + side) / 2f, (getHeight() + side) / 2f);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        prepare();
    }

    public void setCurrentMode(int mode) {
        currentMode = mode;
        // A new channel drops the drag, since the index belongs to the old list.
        selected = -1;
        invalidate();
    }

    /** Straightens every channel's curve again. */
    public void reset() {
        for (int mode = 0; mode < 4; mode++) {
            points.get(mode).clear();
            points.get(mode).add(new PointF(0f, 0f));
            points.get(mode).add(new PointF(1f, 1f));
            // In the constructor no filter or GPU view is set yet, so there this only invalidates.
            update(mode);
        }
    }

    private void update(int mode) {
        if (curveFilter != null) {
            curveFilter.setControlPoints(mode, points.get(mode).toArray(new PointF[0]));
        }
        if (gpuImageView != null) {
            gpuImageView.requestRender();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (graph.width() <= 0f) {
            return false;
        }
        List<PointF> list = points.get(currentMode);
        // Touch in unit coordinates, clamped to the square; y is flipped so 1 is the top.
        float x = Math.max(0f, Math.min(1f, (event.getX() - graph.left) / graph.width()));
        float y = Math.max(0f, Math.min(1f, (graph.bottom - event.getY()) / graph.height()));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            selected = -1;
            // Grab distance in unit terms; of the points nearer than that, the nearest is taken.
            float nearest = touchRadius / graph.width();
            for (int i = 0; i < list.size(); i++) {
                float distance = (float) Math.hypot(list.get(i).x - x, list.get(i).y - y);
                if (distance < nearest) {
                    nearest = distance;
                    selected = i;
                }
            }
            if (selected < 0) {
                // Kept off the ends so the new point lies strictly between the end points; the
                // loop stops at the first point at or beyond x, at the latest the last one at x 1,
                // and the new point goes in before it.
                x = Math.max(0.01f, Math.min(0.99f, x));
                selected = 0;
                while (list.get(selected).x < x) {
                    selected++;
                }
                list.add(selected, new PointF(x, y));
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            selected = -1;
            return true;
        }
        if (selected >= 0) {
            PointF point = list.get(selected);
            // The end points stay at the ends; the others keep their order.
            if (selected > 0 && selected < list.size() - 1) {
                // Example: neighbours at 0.2 and 0.5 hold a point dragged to 0.7 at 0.49.
                point.x = Math.max(list.get(selected - 1).x + 0.01f, Math.min(list.get(selected + 1).x - 0.01f, x));
            }
            point.y = y;
            update(currentMode);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (graph.width() <= 0f) {
            return;
        }
        // Five lines each way split the square into quarters.
        for (int i = 0; i <= 4; i++) {
            float x = graph.left + graph.width() * i / 4f, y = graph.top + graph.height() * i / 4f;
            canvas.drawLine(x, graph.top, x, graph.bottom, gridPaint);
            canvas.drawLine(graph.left, y, graph.right, y, gridPaint);
        }
        curvePaint.setColor(MODE_COLORS[currentMode]);
        curvePaint.setStyle(Paint.Style.STROKE);
        path.reset();
        List<PointF> list = points.get(currentMode);
        if (curveFilter != null) {
            for (int value = 0; value < 256; value++) {
                float x = graph.left + graph.width() * value / 255f;
                // The height comes from the table value 0..255, so the line shows what the filter
                // applies, not a path through the points.
                float y = graph.bottom - graph.height() * curveFilter.curves[currentMode][value] / 255f;
                if (value == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, curvePaint);
        }
        curvePaint.setStyle(Paint.Style.FILL);
        for (PointF point : list) {
            canvas.drawCircle(graph.left + graph.width() * point.x, graph.bottom - graph.height() * point.y, touchRadius / 3f, curvePaint);
        }
    }
}

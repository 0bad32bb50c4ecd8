package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.lorlalin.background.editor.R;

import java.util.ArrayList;
import java.util.List;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.points.BlushKeyPoint;

/**
 * Slim face: the picture drawn through a mesh whose points near the cheeks and jaw are pulled
 * towards the face's middle. The new picture comes to the screen through its handler (message 1);
 * each step's mesh can be undone.
 */
public class SlimFaceView extends FittedBitmapView {
    public Bitmap meshBitmap, sourceBitmap;
    public float[] verts;
    public List<float[]> undoVerts = new ArrayList<>();
    public int bitmapWidth, bitmapHeight, meshWidth = 40, meshHeight = 40;
    public Canvas canvas;
    public DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private float[] gridVerts;
    private boolean isAuto = true;
    private GestureFrameLayout gestureView;

    public SlimFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void open(BeautyActivity activity) {
        sourceBitmap = start(activity, gestureView);
        meshBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        gridVerts = new float[(meshWidth + 1) * (meshHeight + 1) * 2];
        for (int row = 0, i = 0; row <= meshHeight; row++) {
            for (int column = 0; column <= meshWidth; column++) {
                gridVerts[i++] = bitmapWidth * column / (float) meshWidth;
                gridVerts[i++] = bitmapHeight * row / (float) meshHeight;
            }
        }
        verts = gridVerts.clone();
    }

    /**
     * From the opening mesh, each inner point below the eyes moves sideways towards the face's
     * middle by strength 0..1 of a third of its nearest face-edge point's distance from the
     * middle, less the further it lies from that point (face points in the picture's pixels).
     */
    public void slim(float[] points, float strength) {
        float[] face = BlushKeyPoint.bounds(points, BlushKeyPoint.FACE, 36);
        float eyeY = BlushKeyPoint.bounds(points, BlushKeyPoint.LEFT_EYE, 16)[1], reach = face[2] * 0.6f;
        float[] next = gridVerts.clone();
        for (int v = 0; v < next.length; v += 2) {
            int column = v / 2 % (meshWidth + 1);
            float best = 0, shift = 0;
            for (int i = 0; i < 36 && column > 0 && column < meshWidth; i++) {
                float qx = points[2 * i], qy = points[2 * i + 1];
                float d = (float) Math.hypot(next[v] - qx, next[v + 1] - qy) / reach;
                if (qy > eyeY && d < 1 && (1 - d) * (1 - d) > best) {
                    best = (1 - d) * (1 - d);
                    shift = (face[0] - qx) * 0.33f * strength;
                }
            }
            next[v] += shift * best;
        }
        undoVerts.add(verts);
        verts = next;
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas meshCanvas = new Canvas(result);
        meshCanvas.setDrawFilter(drawFilter);
        meshCanvas.drawBitmapMesh(sourceBitmap, meshWidth, meshHeight, verts, 0, null, 0, null);
        activity.mHandler.obtainMessage(1, result).sendToTarget();
        activity.undoButton.setImageResource(R.drawable.ic_undo_beauty);
        activity.undoButton.setEnabled(true);
    }

    public Bitmap getSaveBitmap() {
        return meshBitmap != null ? meshBitmap : sourceBitmap;
    }

    @Override
    public void reset() {
        undoVerts.clear();
        meshBitmap = sourceBitmap = null;
        verts = null;
    }

    /** Whether the face points drive the mesh. */
    public void setIsAuto(boolean auto) {
        isAuto = auto;
    }

    public void setSlimFaceGestureView(GestureFrameLayout view) {
        gestureView = view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFitted(canvas, meshBitmap);
    }
}

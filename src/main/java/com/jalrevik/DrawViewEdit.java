package com.jalrevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;

/**
 * The cut-out canvas of CutOutEditActivity: DrawView under the names that screen uses. The
 * paints, the finished lasso and the handler are DrawView's own objects; undo ends at readyBitmap
 * (the handed-over cut-out) or initialBitmap (the photo, which restore paints back).
 */
public class DrawViewEdit extends DrawView {
    /** The lasso size the paint bar sets (5..300). */
    public static int lassoSize = 60;

    public Paint cursorFillPaint = pointerPaint, cursorStrokePaint = pathPaint;
    public Path touchPath = savedLassoPath;
    public Handler refreshHandler = handler;
    public boolean autoExcludeOn, editing, repairing, containsCorner;
    public Bitmap readyBitmap, initialBitmap;
    public CutOutEditActivity activity;

    public DrawViewEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadBitmap(Bitmap bitmap) {
        super.loadBitmap(bitmap);
        readyBitmap = recognizedBitmap;
        initialBitmap = sourceBitmap;
    }

    public void clearTouchState() {
        resetState();
    }

    public void refreshCanvas() {
        prepareCache();
    }

    public void setBrushSize(int size) {
        setStrokeSize(size);
    }

    @Override
    boolean touchOn() {
        return editing;
    }

    @Override
    boolean cutsInside() {
        return autoExcludeOn && containsCorner;
    }
}

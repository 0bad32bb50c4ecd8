package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The frame page's preview. A texture frame is a ring of the tiled texture round the picture; a
 * shape frame cuts the picture to the shape, with a soft shadow, on white. The frame (ring or
 * white) is drawn at the frame alpha. Once a frame is picked the picture can be dragged inside it.
 */
public class FrameView extends View {
    public FrameHelper frameHelper;
    /** The frame picked, and the pointer that drags the picture. */
    public int selectedFrame, activeIndex;
    /** Not set here; the fragment lets go of it with the rest when it closes. */
    public View contentView;
    /** The picture being framed, the composition (drawn through canvas) and the cut-out layer. */
    public Bitmap bitmap, frameBitmap, tempBitmap;
    public Canvas canvas, tempCanvas;
    /** The picture's bounds, the texture ring's inner edge, and where the composition shows in this view. */
    public RectF frameRect, borderRect;
    public Rect clipRect;
    /** The texture ring; the other two paths are not drawn here, and the fragment lets go of them. */
    public Path framePath = new Path(), maskPath = new Path(), shadowPath = new Path();
    public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG),
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG),
            maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint viewPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int category, frameAlpha = 255;
    private boolean touchable, framed;
    private float offsetX, offsetY, lastX, lastY;

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameHelper = new FrameHelper(context);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        framePath.setFillType(Path.FillType.EVEN_ODD);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        offsetX = offsetY = 0;
        framed = false;
        compose();
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /** Picks frame index of the current category. */
    public void setOptimizationFrame(int index) {
        selectedFrame = index;
        if (bitmap != null) {
            frameHelper.load(category, index, bitmap.getWidth(), bitmap.getHeight());
            framed = true;
        }
        compose();
    }

    /** The frame's opacity, 0 to 255. */
    public void setFrameAlpha(int alpha) {
        frameAlpha = alpha;
        compose();
    }

    public void setIsCanTouchAble(boolean touchable) {
        this.touchable = touchable;
    }

    public void recycle(Paint paint) {
        if (paint != null) paint.reset();
    }

    /** The picture in its frame, at the size this view was given it. */
    public Bitmap getFrameCanvasBitmap() {
        return frameBitmap == null ? null : frameBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    private void compose() {
        if (bitmap == null || bitmap.isRecycled()) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (frameBitmap == null || frameBitmap.isRecycled() || frameBitmap.getWidth() != w || frameBitmap.getHeight() != h) {
            frameBitmap = frameHelper.cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            tempBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(frameBitmap);
            tempCanvas = new Canvas(tempBitmap);
        }
        frameRect = new RectF(0, 0, w, h);
        frameBitmap.eraseColor(Color.TRANSPARENT);
        Bitmap frame = frameHelper.frameBitmap;
        if (!framed || frame == null || frame.isRecycled()) {
            canvas.drawBitmap(bitmap, offsetX, offsetY, null);
        } else if (category == FrameHelper.CATEGORY_TEXTURE) {
            float ring = Math.min(w, h) * 0.08f;
            borderRect = new RectF(ring, ring, w - ring, h - ring);
            framePath.reset();
            framePath.addRect(frameRect, Path.Direction.CW);
            framePath.addRoundRect(borderRect, ring, ring, Path.Direction.CW);
            canvas.drawBitmap(bitmap, offsetX, offsetY, null);
            framePaint.setShader(new BitmapShader(frame, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            framePaint.setAlpha(frameAlpha);
            canvas.drawPath(framePath, framePaint);
        } else {
            canvas.drawBitmap(bitmap, 0, 0, null);
            framePaint.setShader(null);
            framePaint.setColor(Color.WHITE);
            framePaint.setAlpha(frameAlpha);
            canvas.drawRect(frameRect, framePaint);
            borderPaint.setAlpha(frameAlpha);
            canvas.drawBitmap(frameHelper.shadowBitmap, w / 60f, h / 60f, borderPaint);
            tempBitmap.eraseColor(Color.TRANSPARENT);
            tempCanvas.drawBitmap(bitmap, offsetX, offsetY, null);
            tempCanvas.drawBitmap(frame, 0, 0, maskPaint);
            canvas.drawBitmap(tempBitmap, 0, 0, null);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        if (frameBitmap == null || frameBitmap.isRecycled()) return;
        float scale = Math.min(1f, Math.min(getWidth() / (float) frameBitmap.getWidth(), getHeight() / (float) frameBitmap.getHeight()));
        int w = Math.round(frameBitmap.getWidth() * scale), h = Math.round(frameBitmap.getHeight() * scale);
        clipRect = new Rect((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        viewCanvas.drawBitmap(frameBitmap, null, clipRect, viewPaint);
    }

    /** One finger drags the picture inside the frame. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable || !framed) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activeIndex = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(activeIndex);
                if (index < 0) return true;
                float scale = clipRect == null || clipRect.width() == 0 ? 1f : frameBitmap.getWidth() / (float) clipRect.width();
                offsetX += (event.getX(index) - lastX) * scale;
                offsetY += (event.getY(index) - lastY) * scale;
                lastX = event.getX(index);
                lastY = event.getY(index);
                compose();
                return true;
            default:
                return true;
        }
    }
}

package com.editor.bg.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.sticker.core.icon.StickerIcon;
import app.sticker.core.model.Sticker;

/**
 * A canvas of stickers for the finger: dragging one moves it and selects it; the icons at the
 * corners of the selected one act on it (scale and turn, flip, commit or delete). The selected
 * sticker shows its border and icons while they are switched on, as they are at first. Views put
 * in it (the background tool's background) lie under the stickers.
 */
public class StickerView extends FrameLayout {
    /** Told what happens to the stickers: one listener, under the names the screens set it by. */
    public OnStickerOperationListener operationListener, stickerOperationListener, stickerListener;
    private final List<Sticker> stickers = new ArrayList<>();
    private List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private Sticker current;
    private StickerIcon touchedIcon;
    private boolean showIcons = true, showBorder = true, wearSticker, dragging, moved;
    private float downX, downY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /** Adds the sticker, centred and fit into half the canvas (position 1, the centre, is the one the screens use). */
    public void addSticker(Sticker sticker, int position) {
        place(sticker);
        stickers.add(sticker);
        current = sticker;
        if (listener() != null) {
            listener().onStickerAdded(sticker);
        }
        invalidate();
    }

    private void place(Sticker sticker) {
        float scale = Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()) / 2;
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        sticker.matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
    }

    /** Puts the sticker in the selected one's place: with keepState as wide and turned as it was, else centred anew. */
    public void replace(Sticker sticker, boolean keepState) {
        if (current == null) {
            return;
        }
        sticker.matrix.reset();
        if (keepState) {
            float scale = current.getWidth() / (float) sticker.getWidth();
            sticker.matrix.setScale(scale, scale);
            sticker.matrix.postConcat(current.matrix);
        } else {
            place(sticker);
        }
        stickers.set(stickers.indexOf(current), sticker);
        current = sticker;
        invalidate();
    }

    public void replaceSticker(Sticker sticker, boolean keepState) {
        replace(sticker, keepState);
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    public void removeCurrentSticker() {
        if (current != null) {
            stickers.remove(current);
            if (listener() != null) {
                listener().onStickerDeleted(current);
            }
            current = null;
            invalidate();
        }
    }

    public void removeAllStickers() {
        stickers.clear();
        current = null;
        invalidate();
    }

    /** Lets go of the selected sticker: it stays, with no border or icons. */
    public void deselect() {
        current = null;
        invalidate();
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    /** The ID photo's wear: a touch beside it keeps it selected. */
    public void setIsWearSticker(boolean wearSticker) {
        this.wearSticker = wearSticker;
    }

    /** The stickers over the views put in it, without border or icons, on a transparent canvas of this view's size. */
    public Bitmap exportBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    /** Scales and turns the selected sticker about its centre from where the touch began to (x, y). */
    public void zoomAndRotateCurrentSticker(float x, float y) {
        float[] centre = {current.getWidth() / 2f, current.getHeight() / 2f};
        downMatrix.mapPoints(centre);
        float scale = (float) (Math.hypot(x - centre[0], y - centre[1]) / Math.hypot(downX - centre[0], downY - centre[1]));
        double turn = Math.atan2(y - centre[1], x - centre[0]) - Math.atan2(downY - centre[1], downX - centre[0]);
        current.matrix.set(downMatrix);
        current.matrix.postScale(scale, scale, centre[0], centre[1]);
        current.matrix.postRotate((float) Math.toDegrees(turn), centre[0], centre[1]);
    }

    public void flipCurrentSticker() {
        current.matrix.preScale(-1, 1, current.getWidth() / 2f, current.getHeight() / 2f);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (current == null) {
            return;
        }
        float[] c = current.getCorners();
        if (showBorder) {
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7], c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
        }
        if (showIcons) {
            for (StickerIcon icon : icons) {
                int i = Math.min(icon.gravity, 3) * 2, w = icon.drawable.getIntrinsicWidth(), h = icon.drawable.getIntrinsicHeight();
                icon.drawable.setBounds(Math.round(c[i] - w / 2f), Math.round(c[i + 1] - h / 2f), Math.round(c[i] + w / 2f), Math.round(c[i + 1] + h / 2f));
                icon.drawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                touchedIcon = iconAt(x, y);
                Sticker touched = touchedIcon == null ? stickerAt(x, y) : null;
                dragging = touched != null;
                if (touchedIcon == null && (touched != null || !wearSticker)) {
                    current = touched;
                }
                if (current != null) {
                    downMatrix.set(current.matrix);
                }
                invalidate();
                return touchedIcon != null || dragging;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (touchedIcon != null && touchedIcon.iconEvent != null) {
                    touchedIcon.iconEvent.onMove(this, x, y);
                } else if (dragging) {
                    current.matrix.set(downMatrix);
                    current.matrix.postTranslate(x - downX, y - downY);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (touchedIcon != null && touchedIcon.iconEvent != null) {
                    touchedIcon.iconEvent.onUp(this);
                } else if (dragging && !moved && listener() != null) {
                    listener().onStickerClicked(current);
                }
                touchedIcon = null;
                dragging = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private StickerIcon iconAt(float x, float y) {
        if (current == null || !showIcons) {
            return null;
        }
        float[] c = current.getCorners();
        for (StickerIcon icon : icons) {
            int i = Math.min(icon.gravity, 3) * 2;
            if (Math.hypot(x - c[i], y - c[i + 1]) <= Math.max(icon.drawable.getIntrinsicWidth(), icon.drawable.getIntrinsicHeight()) / 2f) {
                return icon;
            }
        }
        return null;
    }

    private Sticker stickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private OnStickerOperationListener listener() {
        return operationListener != null ? operationListener : stickerOperationListener != null ? stickerOperationListener : stickerListener;
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);
    }
}

/*
 * Stickers sit in bank in insertion order, which is both the drawing order and the hit order:
 * onDraw paints them first to last and select searches last to first, so the sticker drawn on top
 * is the one picked. currentItem is the selected sticker that the touch code shares. A down on one
 * of its handles acts on it at once; otherwise the touch picks a sticker, and each later move
 * drags it or scales and turns it by the step from the previous event.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorlalin.background.editor.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.base.common.util.DimenUtils;
import app.editor.image.edit.sticker.StickerItem;

/**
 * The editor's sticker panel over the photo. A touch on a sticker selects it and drags it; the
 * selected sticker's handles delete it, mirror it, or scale and turn it about its centre.
 */
public class StickerView extends View {
    public LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<>();
    public StickerItem currentItem;
    /**
     * Pre-incremented, so the first key is 1; clear() leaves it as is, so keys keep rising and are
     * not reused.
     */
    public int nextId;
    /** 0 no gesture, 1 dragging the selected sticker, 2 scaling and turning it. */
    public int touchMode;
    /**
     * The previous event's position. It is set on every event, down included, so the first move's
     * step runs from the down point.
     */
    public float lastX, lastY;
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The order matters: index 0 deletes, 1 flips and 2 scales and turns, matching the codes
     * handleAt returns. Only the first bitmap's width is used as the hit size.
     */
    public Bitmap[] handles;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(DimenUtils.dp2px(1.5F));
        handles = new Bitmap[]{BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete),
                BitmapFactory.decodeResource(getResources(), R.drawable.sticker_flip),
                BitmapFactory.decodeResource(getResources(), R.drawable.sticker_rotate)};
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        return bank;
    }

    /** Adds a sticker in the middle of the panel, sized to the photo's width x height on screen, and selects it. */
    public void addBitmap(Bitmap bitmap, float width, float height) {
        if (bitmap == null) {
            return;
        }
        // Hides every other sticker's box so that only the new one shows as selected.
        for (StickerItem item : bank.values()) {
            item.showHelpBox = false;
        }
        // Before the view is laid out, getWidth() and getHeight() are 0, so the centre passed is
        // (0, 0).
        currentItem = new StickerItem(bitmap, width, height, getWidth() / 2f, getHeight() / 2f, DimenUtils.dp2px(8.0F));
        bank.put(++nextId, currentItem);
        invalidate();
    }

    public void clear() {
        bank.clear();
        currentItem = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerItem item : bank.values()) {
            item.draw(canvas, bitmapPaint, framePaint, handles);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With nothing selected no handle can be hit, so -1 goes straight to selection.
                int handle = currentItem == null ? -1 : currentItem.handleAt(x, y, handles[0].getWidth());
                if (handle == 0) {
                    // Removes the entry whose value is this sticker; its id is not reused.
                    bank.values().remove(currentItem);
                    currentItem = null;
                } else if (handle == 1) {
                    // Acts at once on the down; touchMode stays 0, so moves in this gesture do
                    // nothing.
                    currentItem.flip();
                } else if (handle == 2) {
                    touchMode = 2;
                } else {
                    select(x, y);
                    if (currentItem == null) {
                        invalidate();
                        // Returning false on the down leaves the gesture unconsumed, so this view
                        // gets no further events from it.
                        return false;
                    }
                    touchMode = 1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // The step since the last event, not since the down, so the sticker follows
                    // the finger step by step.
                    currentItem.translate(x - lastX, y - lastY);
                } else if (touchMode == 2) {
                    currentItem.scaleRotate(lastX, lastY, x, y);
                }
                break;
            // Any other action (up, cancel or a second finger) ends the gesture.
            default:
                touchMode = 0;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Selects the topmost sticker under (x, y), or none. */
    public void select(float x, float y) {
        currentItem = null;
        ArrayList<StickerItem> items = new ArrayList<>(bank.values());
        // Starting from the last entry checks the topmost sticker first; the loop stops at the
        // first hit.
        for (int i = items.size() - 1; i >= 0 && currentItem == null; i--) {
            if (items.get(i).contains(x, y)) {
                currentItem = items.get(i);
            }
        }
        for (StickerItem item : items) {
            // Only the selected sticker shows its box, and when none is hit every box is hidden.
            item.showHelpBox = item == currentItem;
        }
    }
}

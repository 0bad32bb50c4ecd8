/*
 * Displays an image with a tilt-shift effect. loadTask scales the source bitmap to half size and
 * blurs it, then posts message 0 to the handler, which builds a BlurController from the blurred
 * bitmap and a copy and leaves it in mode 2. setBlurRadius re-blurs the same half-size bitmap and
 * posts message 1 so the controller swaps in the new bitmaps. onTouch sends gestures to the
 * controller's linear (mode 1) or round (mode 2) touch handler: a drag moves the focus center and
 * a pinch resizes it, and in linear mode also rotates it. getTiltShiftBitmap renders the current
 * mode and crops the centered cropRect area, while release waits for the load thread, drops queued
 * messages and recycles the bitmaps.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

import app.bitmap.util.BitmapUtils;
import app.common.base.dialog.LoadingDialog;
import base.image.edit.tiltshift.BlurController;
import base.image.edit.tiltshift.BlurUtils;
import base.image.edit.tiltshift.LinearTouchHandler;
import base.image.edit.tiltshift.RoundTouchHandler;

import java.util.Objects;

public class TiltShiftImageView extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Stays null until message 0 is handled, and release sets it back to null; onTouch ignores
     * gestures while it is null, and getTiltShiftBitmap then returns null.
     */
    public BlurController blurController;
    /**
     * Full-size input; loadTask and setBlurRadius do nothing while it is null, and release only
     * drops the reference without recycling it.
     */
    public Bitmap sourceBitmap;
    /**
     * Half-size copy built once by loadTask and reused as the input for every later re-blur, so
     * radius changes never rescale the source.
     */
    public Bitmap scaledBitmap;
    public Bitmap blurredBitmap;
    /**
     * Radius passed to the blur helpers; setBlurRadius treats values of 1 or less as no blur.
     */
    public int blurRadius = 5;
    /**
     * Second mutable bitmap handed to the controller together with blurredBitmap; it is rebuilt
     * whenever blurredBitmap is.
     */
    public Bitmap blurredCopy;
    public EditImageActivity activity;
    /**
     * Created by setActivity; it stays null until then, and message 0 and the failure path of
     * loadTask both dismiss it.
     */
    public Dialog dialog;
    /**
     * release joins this thread before recycling, so bitmaps are not freed while loadTask may
     * still write them.
     */
    public Thread thread;
    public TiltShiftTouchListener listener;

    // what 0: the blurred bitmaps are ready for the first time, what 1: the blur radius changed
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                try {
                   // The controller is built here, on the handler's thread, rather than in
                   // loadTask; an OutOfMemoryError leaves it unset but the dialog is still
                   // dismissed below.
                   blurController = new BlurController(
                            activity,
                            blurredBitmap, blurredCopy);

                    // The controller ends this block in mode 2, the round handler, so onTouch
                    // starts with round gestures.
                    blurController.setMode(0);
                    if (blurController != null) {
                        blurController
                                .setMode(2);
                    }
                } catch (OutOfMemoryError e) {
                }
                // Dismissed whether or not the controller was built, so the loading dialog never
                // stays up after a load message.
                dialog.dismiss();
            } else if (msg.what == 1) {
                try {
                    if (blurController != null) {
                        // Message 1 swaps in the bitmaps that setBlurRadius just made; if the
                        // first load never produced a controller there is nothing to update.
                        blurController.updateBitmaps(blurredBitmap,
                                blurredCopy);
                        // Re-applies the controller's own current mode after the swap instead of
                        // forcing a mode, so a radius change keeps the user's linear or round
                        // choice.
                        blurController.setMode(blurController.mode);
                    }

                } catch (OutOfMemoryError e) {
                }
            }
        }
    };

    // Scales the source to half size and blurs it, then notifies the handler
    public Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Returns without posting any message, so nothing is built from a missing or
                // recycled source.
                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                    return;
                }
                // Built only on the first run, so running the task again reuses the existing
                // half-size bitmap.
                if (scaledBitmap == null) {
                    Matrix matrix = new Matrix();
                    // Halves both sides with filtering on: for example, a 2000×1500 source gives a
                    // 1000×750 scaled bitmap, which quarters the pixel count the blur must
                    // process.
                    matrix.postScale(0.5F, 0.5F);
                    scaledBitmap = Bitmap.createBitmap(
                            sourceBitmap, 0, 0,
                            sourceBitmap.getWidth(),
                            sourceBitmap.getHeight(), matrix, true);
                }
                try {
                    // A failure inside the blur is swallowed here, so the fallback branch below
                    // can still supply bitmaps.
                    blurredBitmap = BlurUtils.blur(
                            getContext(), scaledBitmap,
                            blurRadius);
                } catch (Exception e) {
                }

                // Either branch leaves two separate mutable bitmaps, blurred or not, before
                // message 0 is sent.
                if (blurredBitmap != null) {
                    blurredCopy = blurredBitmap.copy(
                            blurredBitmap.getConfig(), true);
                } else {
                    // Fallback when blurring produced nothing: the controller gets unblurred
                    // copies of the scaled bitmap.
                    blurredBitmap = scaledBitmap.copy(
                            scaledBitmap.getConfig(), true);
                    blurredCopy = scaledBitmap.copy(
                            scaledBitmap.getConfig(), true);
                }
                // Hands off to the handler, which builds the controller outside this worker.
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                // Any exception or OutOfMemoryError in this task ends with the dialog dismissed
                // through the handler instead of from the worker thread.
                dismissDialogOnHandler();
            } catch (OutOfMemoryError e) {
                dismissDialogOnHandler();
            }
        }
    };

    private void dismissDialogOnHandler() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    public void release() {
        if (thread != null) {
            try {
                // Blocks the caller until loadTask finishes, so its writes cannot land on bitmaps
                // recycled below; an interrupt ends the wait early.
                thread.join();
            } catch (InterruptedException e) {
            }
        }
        if (handler != null) {
            // A null token removes every pending message and posted Runnable, so a queued message
            // 0 or 1 cannot touch bitmaps after they are recycled.
            handler.removeCallbacksAndMessages(null);
        }
        if (sourceBitmap != null) {
            // Only the reference is dropped; the source bitmap itself is not recycled here.
            sourceBitmap = null;
        }
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }

        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }

        if (blurredCopy != null && !blurredCopy.isRecycled()) {
            blurredCopy.recycle();
            blurredCopy = null;
        }
        // The controller's container views are removed and its two bitmaps recycled before the
        // controller reference is dropped.
        if (blurController != null) {
            if (blurController.container != null) {
                blurController.container.removeAllViews();
                blurController.container = null;
            }
            try {
                if (blurController.mainBitmap != null && !blurController.mainBitmap.isRecycled()) {
                    blurController.mainBitmap.recycle();
                    blurController.mainBitmap = null;
                }
                if (blurController.overlayBitmap != null && !blurController.overlayBitmap.isRecycled()) {
                    blurController.overlayBitmap.recycle();
                    blurController.overlayBitmap = null;
                }
            } catch (Exception e) {
            }

            blurController = null;
        }
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Clears the drawable's callback so it no longer holds a reference back to this view.
            drawable.setCallback(null);
        }
        setBackground(null);
    }


    public TiltShiftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Runs the blur on the calling thread and posts message 1 afterwards; before a source bitmap
     * is set, only the stored radius changes.
     */
    public void setBlurRadius(int radius) {
        blurRadius = radius;
        if (sourceBitmap == null) {
            return;
        }
        // A radius of 1 or less means no blur: both bitmaps become plain copies of the scaled
        // bitmap. If loadTask has not built scaledBitmap yet, the copy throws, the exception is
        // swallowed and no message is posted.
        if (blurRadius <= 1) {
            try {
                blurredBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
                blurredCopy = scaledBitmap.copy(scaledBitmap.getConfig(), true);
                handler.sendEmptyMessage(1);
            } catch (Exception e) { }
            return;
        }
        try {
            // Uses BitmapUtils.blurBitmap, not the BlurUtils.blur that loadTask uses; on failure
            // blurredBitmap keeps its previous value.
            blurredBitmap = BitmapUtils.blurBitmap(scaledBitmap, blurRadius);
        } catch (Exception e) { }
        try {
            // The copy is refreshed only when a blurred bitmap exists, but message 1 is posted
            // either way, so the controller gets whatever pair is current.
            if (blurredBitmap != null) {
                blurredCopy = blurredBitmap.copy(blurredBitmap.getConfig(),true);
            }
            handler.sendEmptyMessage(1);
        } catch (Exception e) { }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // Exceptions from drawing are swallowed, such as the runtime error Android throws when
            // a recycled bitmap is drawn after release.
            super.draw(canvas);
        } catch (Exception e) {
        }
    }

    public Bitmap getOriginBitmap() {
        // Snapshot at the view's current size in ARGB_8888; a view with zero width or height makes
        // createBitmap throw.
        Bitmap resultBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(resultBitmap);
        draw(c);
        return resultBitmap;
    }

    public Bitmap getTiltShiftBitmap() {
        try {
            Bitmap originBitmap = null;
            // Mode 1 takes the linear view's rendering, mode 2 the round view's, and any other
            // mode falls back to a plain snapshot of this view.
            if (blurController.mode == 1) {
                originBitmap = blurController.linearView.getLinearShiftBitmap();
            } else if (blurController.mode == 2) {
                originBitmap = blurController.roundView.getRoundShiftBitmap();
            } else {
                originBitmap = getOriginBitmap();
            }
            RectF cropRect = blurController.cropRect;
            String cropRectStr = cropRect.toString();
            int deltaWidth = (int) cropRect.width();
            int deltaHeight = (int) cropRect.height();
            if (originBitmap != null && !originBitmap.isRecycled()) {
                // Cuts a centered rectangle the size of cropRect: for example, a 1080×1080
                // rendering and an 800×600 crop give an origin of (140, 240). A missing controller
                // or a crop larger than the rendering throws, and the method returns null.
                Bitmap result = Bitmap.createBitmap(originBitmap,
                        (originBitmap.getWidth() - deltaWidth) / 2,
                        (originBitmap.getHeight() - deltaHeight) / 2,
                        deltaWidth,
                        deltaHeight);
                return result;
            }
        } catch (Exception e) {
        }
        return null;
    }


    // Measured as a square using the width spec for both dimensions
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as both specs, so the view measures square: a 1080 px wide slot
        // gives 1080 px of height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                Objects.requireNonNull(listener);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                Objects.requireNonNull(listener);
            }
        }
        // Gestures are ignored until message 0 has produced the controller.
        if (blurController != null) {

            if (blurController.mode == 1) {
                LinearTouchHandler lineTouch = blurController.linearTouch;
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The first finger becomes both the drag anchor and the start of the
                        // two-finger vector used for rotation.
                        lineTouch.lastTouch.x = event.getX();
                        lineTouch.lastTouch.y = event.getY();
                        lineTouch.prevPointer0.x = event.getX(0);
                        lineTouch.prevPointer0.y = event.getY(0);
                        if (event.getPointerCount() >= 2) {
                            lineTouch.prevPointer1.x = event.getX(1);
                            lineTouch.prevPointer1.y = event.getY(1);
                        }
                        // A single-finger down starts tap detection: moved is cleared and the time
                        // is stored for the 300 ms test in ACTION_MOVE.
                        if (event.getPointerCount() == 1) {
                            lineTouch.moved = false;
                            lineTouch.downTime = System.currentTimeMillis();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap without a drag jumps the center to the lift point and shows the
                        // mask (state 1); after a drag the mask is hidden (state 3) and refresh(1)
                        // is called instead of refresh(0).
                        if (event.getPointerCount() == 1) {
                            if (lineTouch.moved == false) {
                                lineTouch.center.x = event.getX();
                                lineTouch.center.y = event.getY();
                                lineTouch.animationState = 1;
                                lineTouch.maskView.startAnimation(lineTouch.showAnimation);
                            } else {
                                lineTouch.animationState = 3;
                                lineTouch.maskView.startAnimation(lineTouch.hideAnimation);
                                lineTouch.refresh(1);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // (-1, -1) is the marker set on ACTION_POINTER_UP, so after a finger
                        // lifts, the next move only re-anchors and the center does not jump.
                        if (lineTouch.lastTouch.x == -1 && lineTouch.lastTouch.y == -1) {
                            lineTouch.lastTouch.x = event.getX();
                            lineTouch.lastTouch.y = event.getY();
                        } else if (event.getPointerCount() == 1) {
                            lineTouch.currentTouch.x = event.getX();
                            lineTouch.currentTouch.y = event.getY();
                            // Counts as a drag only when x and y both changed, or when the finger
                            // has been down more than 300 ms. For example, a move from (100,200)
                            // to (130,200) after 100 ms has dy = 0 and is skipped; lastTouch is
                            // not updated, so the offset builds up until the test passes.
                            if ((Math.abs(lineTouch.currentTouch.x - lineTouch.lastTouch.x) > 1e-08
                                    &&
                                    Math.abs(lineTouch.currentTouch.y - lineTouch.lastTouch.y) > 1e-08)
                                    ||
                                    (System.currentTimeMillis() - lineTouch.downTime > 300)) {
                                if (lineTouch.moved == false) {
                                    lineTouch.moved = true;
                                    lineTouch.animationState = 2;
                                    lineTouch.maskView.startAnimation(lineTouch.showAnimation);
                                }
                                lineTouch.currentTouch.x = event.getX();
                                lineTouch.currentTouch.y = event.getY();
                                // The center moves by the finger's offset since the last accepted
                                // move, then lastTouch advances so the next offset is incremental.
                                lineTouch.center.x +=
                                        (lineTouch.currentTouch.x - lineTouch.lastTouch.x);
                                lineTouch.center.y +=
                                        (lineTouch.currentTouch.y - lineTouch.lastTouch.y);
                                lineTouch.lastTouch.x = lineTouch.currentTouch.x;
                                lineTouch.lastTouch.y = lineTouch.currentTouch.y;
                                lineTouch.refresh(0);
                            }
                        } else if (event.getPointerCount() == 2) {
                            // Two fingers both rotate the band by the turn of the finger vector
                            // and resize it by the change in finger distance.
                            lineTouch.moved = true;
                            lineTouch.curPointer0.x = event.getX(0);
                            lineTouch.curPointer0.y = event.getY(0);
                            lineTouch.curPointer1.x = event.getX(1);
                            lineTouch.curPointer1.y = event.getY(1);

                            // rotation between the previous and the current two-finger vector
                            double angle = Math.acos(-1);
                            float x1 = lineTouch.prevPointer1.x - lineTouch.prevPointer0.x;
                            float y1 = lineTouch.prevPointer1.y - lineTouch.prevPointer0.y;
                            float x2 = lineTouch.curPointer1.x - lineTouch.curPointer0.x;
                            float y2 = lineTouch.curPointer1.y - lineTouch.curPointer0.y;
                            float dotVal = x1 * x2 + y1 * y2;
                            double lenOfA = Math.sqrt(x1 * x1 + y1 * y1);
                            double lenOfB = Math.sqrt(x2 * x2 + y2 * y2);
                            double cos = dotVal / lenOfA / lenOfB;
                            // cos is clamped to [0, 1], so acos gives at most 90 degrees; any
                            // single event turns the band by no more than 90 degrees.
                            float angleOfa = (float) ((float) Math
                                    .acos(Math.max(Math.min(cos, 1.0),
                                            0.0)) * 180.0F / angle);
                            // The sign of the 2D cross product of the old and new vectors sets the
                            // direction of the turn.
                            if (x1 * y2 - x2 * y1 < 0) {
                                angleOfa = -angleOfa;
                            }
                            lineTouch.angle += angleOfa;

                            // Wraps the accumulated angle into 0..360: 365 becomes 5 and -10
                            // becomes 350.
                            while (lineTouch.angle > 360) {
                                lineTouch.angle -= 360;
                            }
                            while (lineTouch.angle < 0) {
                                lineTouch.angle += 360;
                            }

                            double newTmpDis = BlurUtils.getPointerDistance(event);
                            // Scale is the ratio of the new finger distance to the last one:
                            // fingers going from 200 px to 300 px apart multiply size by 1.5, and
                            // size never drops below 40.
                            double scale = newTmpDis / lineTouch.lastDistance;
                            lineTouch.size *= scale;
                            lineTouch.size = Math.max(lineTouch.size, 40);
                            lineTouch.refresh(0);
                            // The current distance and pointers become the baseline for the next
                            // event, so each move applies only its own change.
                            lineTouch.lastDistance = newTmpDis;
                            lineTouch.prevPointer0.x = lineTouch.curPointer0.x;
                            lineTouch.prevPointer0.y = lineTouch.curPointer0.y;
                            lineTouch.prevPointer1.x = lineTouch.curPointer1.x;
                            lineTouch.prevPointer1.y = lineTouch.curPointer1.y;
                            return true;
                        }

                        break;
                    // A second finger going down sets the baseline vector and distance, so the
                    // first two-finger move starts from a ratio of 1 and a turn of 0.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        lineTouch.prevPointer0.x = event.getX(0);
                        lineTouch.prevPointer0.y = event.getY(0);
                        if (event.getPointerCount() >= 2) {
                            lineTouch.prevPointer1.x = event.getX(1);
                            lineTouch.prevPointer1.y = event.getY(1);
                            lineTouch.lastDistance = BlurUtils.getPointerDistance(event);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Marks lastTouch as unset so the remaining finger's next move re-anchors
                        // instead of jumping.
                        lineTouch.lastTouch.x = -1;
                        lineTouch.lastTouch.y = -1;
                        break;
                }
            } else if (blurController.mode == 2) {
                // Round mode follows the same tap, drag and marker rules as linear mode, but a
                // pinch changes only the radius and there is no rotation.
                RoundTouchHandler roundTouch = blurController.roundTouch;
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        roundTouch.lastTouch.x = event.getX();
                        roundTouch.lastTouch.y = event.getY();
                        if (event.getPointerCount() == 1) {
                            roundTouch.moved = false;
                            roundTouch.downTime = System
                                    .currentTimeMillis();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (event.getPointerCount() == 1) {
                            // A tap moves the circle's center to the lift point; a finished drag
                            // hides the mask and calls refresh(1).
                            if (roundTouch.moved == false) {
                                roundTouch.center.x = event.getX();
                                roundTouch.center.y = event.getY();
                                roundTouch.animationState = 1;
                                roundTouch.maskView
                                        .startAnimation(roundTouch.showAnimation);
                            } else {
                                roundTouch.animationState = 3;
                                roundTouch.maskView
                                        .startAnimation(roundTouch.hideAnimation);
                                roundTouch.refresh(1);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (roundTouch.lastTouch.x == -1 && roundTouch.lastTouch.y == -1) {
                            roundTouch.lastTouch.x = event.getX();
                            roundTouch.lastTouch.y = event.getY();
                        } else if (event.getPointerCount() == 1) {
                            roundTouch.currentTouch.x = event.getX();
                            roundTouch.currentTouch.y = event.getY();
                            if ((Math.abs(roundTouch.currentTouch.x - roundTouch.lastTouch.x) > 1e-08
                                    && Math.abs(roundTouch.currentTouch.y
                                    - roundTouch.lastTouch.y) > 1e-08)
                                    ||
                                    (System.currentTimeMillis()
                                            - roundTouch.downTime
                                            > 300L)) {
                                if (roundTouch.moved == false) {
                                    roundTouch.moved = true;
                                    roundTouch.animationState = 2;
                                    roundTouch.maskView
                                            .startAnimation(roundTouch.showAnimation);
                                }
                                // The center moves by the finger offset, which has built up since
                                // the last accepted move.
                                roundTouch.center.x +=
                                        (roundTouch.currentTouch.x - roundTouch.lastTouch.x);
                                roundTouch.center.y +=
                                        (roundTouch.currentTouch.y - roundTouch.lastTouch.y);
                                roundTouch.lastTouch.x = roundTouch.currentTouch.x;
                                roundTouch.lastTouch.y = roundTouch.currentTouch.y;

                                roundTouch.refresh(0);
                            }
                        } else if (event.getPointerCount() == 2) {
                            roundTouch.moved = true;
                            double newTmpDis = BlurUtils.getPointerDistance(event);

                            double scale = newTmpDis
                                    / roundTouch.lastDistance;

                            // The radius is multiplied in place, then floored at 40: a radius of
                            // 30 with scale 1.2 becomes 36, then 40.
                            roundTouch.radius = Math.max(roundTouch.radius
                                    *= scale, 40.0F);
                            roundTouch.refresh(0);
                            roundTouch.lastDistance = newTmpDis;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // The baseline distance is set only when exactly two fingers are down, so
                        // a third finger does not reset it.
                        if (event.getPointerCount() == 2) {
                            roundTouch.lastDistance = BlurUtils.getPointerDistance(event);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        roundTouch.lastTouch.x = -1;
                        roundTouch.lastTouch.y = -1;
                        break;
                }
            }
        }
        return true;
    }

    public void setActivity(EditImageActivity activity) {
        this.activity = activity;
        // Creates the loading dialog with the edit_loading text; until this runs the dialog is
        // null, and message 0 and the failure path of loadTask both dismiss it.
        this.dialog = new LoadingDialog(activity);
        ((LoadingDialog) this.dialog).setMessage(this.activity.getString(com.lorlalin.background.editor.R.string.edit_loading));
    }


    /**
     * Only stores the listener; onTouch checks it on down and up but calls nothing on it.
     */
    public void setTiltShiftImageViewTouchListener(TiltShiftTouchListener mListener) {
        this.listener = mListener;
    }

    public interface TiltShiftTouchListener {
    }
}

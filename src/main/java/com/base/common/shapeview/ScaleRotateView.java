package com.base.common.shapeview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.lorlalin.background.editor.R;

/**
 * A picture laid over the image that the user moves, scales, rotates, mirrors and deletes. It fills
 * its parent; touches outside the picture pass through. While chosen it shows its frame with three
 * handles: delete (top left), mirror (top right) and scale-rotate (bottom right). What the handles
 * and a tap do is broadcast to the screen: "choose_shape" (after setting touched), "delete_shape",
 * "mirror_shape", "show_rotate_value" with the angle as "value", and "hide_rotate_value".
 */
public class ScaleRotateView extends View {
    private static final int NONE = 0, MOVE = 1, DELETE = 2, MIRROR = 3, ROTATE = 4;
    public boolean chosen;
    public boolean touched;
    private Drawable mainDrawable;
    private float centerX = -1, centerY, scale = 1, angle;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = NONE;
    private float lastX, lastY, startDistance, startScale, startAngle, startTouchAngle;

    /** The picture starts centred in the view, as wide as a third of it. */
    public ScaleRotateView(Context context, Drawable drawable) {
        super(context);
        setMainDrawable(drawable);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public Drawable getMainDrawable() {
        return mainDrawable;
    }

    public void setMainDrawable(Drawable drawable) {
        mainDrawable = drawable;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /** Where the picture lies: from its own pixels to this view's. */
    public Matrix getShapeMatrix() {
        if (centerX < 0 && getWidth() > 0) {
            centerX = getWidth() / 2f;
            centerY = getHeight() / 2f;
            scale = getWidth() / 3f / mainDrawable.getIntrinsicWidth();
        }
        matrix.setTranslate(-mainDrawable.getIntrinsicWidth() / 2f, -mainDrawable.getIntrinsicHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }

    /** Draws the picture alone, with its alpha, e.g. onto the image when the stickers are merged. */
    public void drawShape(Canvas canvas) {
        canvas.save();
        canvas.concat(getShapeMatrix());
        mainDrawable.draw(canvas);
        canvas.restore();
    }

    private float[] corners() {
        float w = mainDrawable.getIntrinsicWidth(), h = mainDrawable.getIntrinsicHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        getShapeMatrix().mapPoints(points);
        return points;
    }

    private float handleRadius() {
        return getResources().getDisplayMetrics().density * 12;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawShape(canvas);
        if (!chosen) {
            return;
        }
        float[] p = corners();
        paint.setColor(0xFFFFFFFF);
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], paint);
        }
        String[] words = {"X", "M", "R"};
        for (int i = 0; i < 3; i++) {
            paint.setColor(getResources().getColor(R.color.accent_color));
            canvas.drawCircle(p[i * 2], p[i * 2 + 1], handleRadius(), paint);
            paint.setColor(0xFF202020);
            paint.setTextSize(handleRadius());
            canvas.drawText(words[i], p[i * 2], p[i * 2 + 1] + handleRadius() / 3, paint);
        }
    }

    private int handleAt(float x, float y) {
        if (!chosen) {
            return NONE;
        }
        float[] p = corners();
        int[] modes = {DELETE, MIRROR, ROTATE};
        for (int i = 0; i < 3; i++) {
            if (Math.hypot(x - p[i * 2], y - p[i * 2 + 1]) < handleRadius() * 1.5) {
                return modes[i];
            }
        }
        return NONE;
    }

    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        getShapeMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= mainDrawable.getIntrinsicWidth() && point[1] <= mainDrawable.getIntrinsicHeight();
    }

    private void send(String action, int value) {
        Intent intent = new Intent(action).setPackage(getContext().getPackageName());
        intent.putExtra("value", value);
        getContext().sendBroadcast(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = handleAt(x, y);
                if (mode == NONE) {
                    if (!contains(x, y)) {
                        return false;
                    }
                    mode = MOVE;
                    touched = true;
                    send("choose_shape", 0);
                }
                startDistance = (float) Math.hypot(x - centerX, y - centerY);
                startTouchAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                startScale = scale;
                startAngle = angle;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == ROTATE && startDistance > 0) {
                    scale = startScale * (float) Math.hypot(x - centerX, y - centerY) / startDistance;
                    angle = (startAngle + (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)) - startTouchAngle + 360) % 360;
                    send("show_rotate_value", Math.round(angle));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (mode == DELETE && handleAt(x, y) == DELETE) {
                    send("delete_shape", 0);
                } else if (mode == MIRROR && handleAt(x, y) == MIRROR) {
                    send("mirror_shape", 0);
                } else if (mode == ROTATE) {
                    send("hide_rotate_value", 0);
                }
                mode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}

package com.braviro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.base.common.util.DimenUtils;

/**
 * The frame around the ID photo area, 18 dp wider on each side, with the photo's size written in
 * its margins: width on top and bottom, height up the left and down the right.
 */
public class BorderLengthView extends View {
    private final float margin = DimenUtils.dpToPx(18);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint patchPaint = new Paint();
    private String leftText = "", topText = "", rightText = "", bottomText = "";

    public BorderLengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DimenUtils.dpToPx(11));
        textPaint.setTextAlign(Paint.Align.CENTER);
        patchPaint.setColor(0xFF121212);
    }

    public void setLeftText(String text) {
        leftText = text;
    }

    public void setTopText(String text) {
        topText = text;
    }

    public void setRightText(String text) {
        rightText = text;
    }

    public void setBottomText(String text) {
        bottomText = text;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getBottomText() {
        return bottomText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), half = margin / 2;
        canvas.drawRect(half, half, w - half, h - half, linePaint);
        drawLabel(canvas, topText, w / 2, half, 0);
        drawLabel(canvas, bottomText, w / 2, h - half, 0);
        drawLabel(canvas, leftText, half, h / 2, -90);
        drawLabel(canvas, rightText, w - half, h / 2, 90);
    }

    /** The text centred at (x, y), turned by degrees, on a patch of the screen's colour that breaks the line. */
    private void drawLabel(Canvas canvas, String text, float x, float y, float degrees) {
        canvas.save();
        canvas.rotate(degrees, x, y);
        float base = y - (textPaint.descent() + textPaint.ascent()) / 2, width = textPaint.measureText(text) / 2 + margin / 4;
        canvas.drawRect(x - width, base + textPaint.ascent(), x + width, base + textPaint.descent(), patchPaint);
        canvas.drawText(text, x, base, textPaint);
        canvas.restore();
    }
}

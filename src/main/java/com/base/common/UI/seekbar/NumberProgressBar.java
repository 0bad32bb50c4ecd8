/*
 * A horizontal bar for a 0 to 100 value. It draws the reached part in the accent colour, writes
 * the percentage text right after it, and draws the rest of the track in grey past the text.
 */
package com.base.common.UI.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorlalin.background.editor.R;

/** A progress bar of 0 to 100 with the percentage written where the reached part ends. */
public class NumberProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped: -5 shows 0% and 120 shows 100%.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        float y = getHeight() / 2f;
        // The text width is kept out of the track so the label still fits at 100%. With width 300,
        // text width 40 and progress 50, end is 130 and the grey line starts at 170.
        float end = (getWidth() - textWidth) * progress / 100f;
        paint.setStrokeWidth(getHeight() / 6f);
        paint.setColor(getResources().getColor(R.color.accent_color));
        canvas.drawLine(0, y, end, y, paint);
        canvas.drawText(text, end, y - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(0xFF5A5A5A);
        canvas.drawLine(end + textWidth, y, getWidth(), y, paint);
    }
}

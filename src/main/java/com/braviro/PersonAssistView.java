package com.braviro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.base.common.util.DimenUtils;

/**
 * 用户辅助绘图区
 * 两条横线和椭圆形指引线
 * */
public class PersonAssistView extends View {

    /**
     * Shared by all three paths; setAlpha comes after setColor because setColor also sets alpha,
     * and here that would leave the stroke opaque.
     */
    public Paint paint;

    public Path topPath;
    public Path ovalPath;
    public Path bottomPath;


    public PersonAssistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setAlpha(128);
        paint.setStrokeWidth(DimenUtils.dpToPx(2));
        // The dash intervals are raw pixels (10 on, 10 off), not dp, so dashes look shorter on
        // denser screens.
        paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        topPath = new Path();
        ovalPath = new Path();
        bottomPath = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // onDraw runs many times, so without these resets each draw would add segments on top of
        // the previous draw's.
        topPath.reset();
        ovalPath.reset();
        bottomPath.reset();

        canvas.clipRect(0,0, canvas.getWidth(), canvas.getHeight());
        topPath.moveTo(0, DimenUtils.dpToPx(40));
        topPath.lineTo(canvas.getWidth(), DimenUtils.dpToPx(40));
        canvas.drawPath(topPath, paint);

        // On a 1080-pixel-wide canvas at density 3, the oval runs from x=195 to x=885; its top
        // edge is the top line and its bottom edge is the bottom line.
        ovalPath.addOval(DimenUtils.dpToPx(65), DimenUtils.dpToPx(40), canvas.getWidth()-DimenUtils.dpToPx(65),
                canvas.getHeight()-DimenUtils.dpToPx(70), Path.Direction.CCW);
        canvas.drawPath(ovalPath, paint);

        bottomPath.moveTo(0, canvas.getHeight()-DimenUtils.dpToPx(70));
        bottomPath.lineTo(canvas.getWidth(), canvas.getHeight()-DimenUtils.dpToPx(70));
        canvas.drawPath(bottomPath, paint);

        canvas.restore();
    }
}

/*
 * Keeps the sticker's settings as fields and derives its shape from them in refreshTextLayout: a
 * StaticLayout, or an arc path when bent, plus textBounds centred on 0,0 in box coordinates.
 * Setters that change the text's size or shape call refreshTextLayout, while most colour and
 * shadow setters only invalidate. onDraw maps box coordinates onto the layer with matrix, then
 * draws the bubble or label, an outline pass and a fill pass. In edit it also draws the frame and
 * handles in layer coordinates. onTouchEvent hit-tests the same mapped corners, reports to
 * operationListener, and moves, scales and turns matrix.
 */
package com.example.fontlibs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import app.base.common.AppUtils;
import app.base.common.util.DimenUtils;

/**
 * A text sticker on the editor's sticker layer: styled text in a box centred where matrix puts it,
 * on a label background or a speech bubble, with stroke, shadow, an art style's gradient fill, and
 * optionally bent along an arc (bendingValue -100..100, 100 a full circle). While in edit it shows
 * its frame and handles: delete (top left), copy (top right), turn and size (bottom right); a finger
 * moves it, and a double tap asks to edit its text.
 */
public class FontTextSticker extends View {
    public Context context;
    public String text;
    /** In dp; the editor's size bar gives 1..41. */
    public int textSize = 29;
    public float lineSpacing = 1f;
    public float charSpacing;
    public String fontPath = "";
    public Typeface typeface = Typeface.DEFAULT;
    public boolean bold;
    public boolean underLine;
    public boolean strikeThru;
    public float skewX;
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public int textColor = Color.WHITE;
    /**
     * 0..255, applied to both the outline and the fill pass.
     */
    public int textAlpha = 255;
    public int backgroundColor;
    /**
     * A label is drawn only when both colour and alpha are non-zero. This starts at 0, so a label
     * colour alone shows nothing until updateBackgroundAlpha runs.
     */
    public int backgroundAlpha;
    /**
     * Keeps the chosen label alpha while the label is hidden, so it can come back.
     */
    public int lastBackgroundAlpha = 255;
    public int bgCornerRadius;
    public int strokeColor;
    public float strokeWidth;
    public int shadowColor;
    public float shadowRadius;
    public float shadowX;
    public float shadowY;
    /**
     * 0 lays the text out straight; the sign picks which side of the circle the text runs on.
     */
    public int bendingValue;
    public int bendingOffsetX;
    public int bendingOffsetY;
    public int bubbleIndex;
    public int bubbleDrawableId;
    /**
     * Whether this is set, not bubbleIndex, decides the bubble padding and the bubble drawing.
     */
    public Bitmap bubbleBitmap;
    /** Padding of the text inside the bubble, in dp: left, top, right, bottom. */
    public final int[] bubblePadding = new int[4];
    /** The art style applied (0: none) and its gradient fill (both 0: none). */
    public int artIndex;
    public int gradientStartColor;
    public int gradientEndColor;
    /**
     * The width the text may take, before padding, before it wraps.
     */
    public int maxWidth = AppUtils.getScreenWidth();
    /** The text's width on one line, and the width it may take before it wraps. */
    public float measuredTextWidth;
    public float maxTextWidth;
    /** Places the box: box coordinates have the box centre at 0,0. */
    public final Matrix matrix = new Matrix();

    /** The editor's bounds for the box; it keeps the height. */
    public int maxHeight;
    /** The box's corners on the layer: top left, top right, bottom right, bottom left, x and y each. */
    public float[] textPoints = new float[8];
    /** The time span the sticker shows in (ms) and when it was made. */
    public long startTime, endTime, timeStamp;
    public boolean inEdit;
    public OperationListener operationListener;
    /**
     * 0 idle, 1 moving the box, 2 scaling and turning by the bottom-right handle.
     */
    private int touchMode;
    /**
     * The previous touch point; each move applies only the change since it.
     */
    private float lastX, lastY;
    /**
     * Time of the last touch-down inside the box, used to spot a double tap.
     */
    private long lastTap;

    /** Told what the user does with the sticker. */
    public interface OperationListener {
        void onEdit(FontTextSticker sticker);

        void onBringToFront(FontTextSticker sticker);

        void onCopy(FontTextSticker sticker);

        void onSelect(FontTextSticker sticker);

        void onDelete(FontTextSticker sticker);
    }

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout textLayout;
    /**
     * Only used when bendingValue is not 0.
     */
    private final Path bendingPath = new Path();
    /**
     * The text's area in box coordinates, centred on 0,0.
     */
    private final RectF textBounds = new RectF();

    /** A sticker showing text, its centre at (centerX, centerY) of the sticker layer. */
    public FontTextSticker(Context context, String text, int centerX, int centerY) {
        super(context);
        this.context = context;
        this.text = text;
        // The box centre maps to (centerX, centerY).
        matrix.setTranslate(centerX, centerY);
        // Builds textLayout and textBounds, which onDraw and getBox need from the first frame.
        refreshTextLayout();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        refreshTextLayout();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        refreshTextLayout();
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        refreshTextLayout();
    }

    public void setCharSpacing(float charSpacing) {
        this.charSpacing = charSpacing;
        refreshTextLayout();
    }

    public void setFontPathFromAsset(String path) {
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            // Assigned only after the face loads, so fontPath always names the face in use.
            fontPath = path;
        } catch (RuntimeException e) {
            // the font is kept
        }
        refreshTextLayout();
    }

    public void setFontPathFromFile(String path) {
        try {
            typeface = Typeface.createFromFile(path);
            fontPath = path;
        } catch (RuntimeException e) {
            // the font is kept
        }
        refreshTextLayout();
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        refreshTextLayout();
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
        refreshTextLayout();
    }

    public void setStrikeThru(boolean strikeThru) {
        this.strikeThru = strikeThru;
        refreshTextLayout();
    }

    /** Italic is a horizontal skew (-0.25 on, 0 off). */
    public float getSkewX() {
        return skewX;
    }

    public void setSkewX(float skewX) {
        this.skewX = skewX;
        refreshTextLayout();
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        refreshTextLayout();
    }

    /** A plain colour fill; it ends an art style's gradient. */
    public void setTextColor(int color) {
        textColor = color;
        // A plain colour ends any gradient. applyBackgroundStyle relies on this by setting its
        // gradient afterwards.
        gradientStartColor = gradientEndColor = 0;
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextAlpha(int alpha) {
        textAlpha = alpha;
        invalidate();
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    /** The label colour behind the text (0: none); a label replaces the bubble. */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        // Any label call, even with colour 0, removes the bubble.
        bubbleIndex = 0;
        bubbleBitmap = null;
        // The layout is rebuilt because the width padding switches from the bubble's to the fixed
        // 16 dp.
        refreshTextLayout();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** Keeps alpha as the label's alpha; hidden (no label colour) draws no label meanwhile. */
    public void updateBackgroundAlpha(int alpha, boolean hidden) {
        lastBackgroundAlpha = alpha;
        // For example, (200, true) draws no label but keeps 200 to restore later.
        backgroundAlpha = hidden ? 0 : alpha;
        invalidate();
    }

    public int getLastBackgroundAlpha() {
        return lastBackgroundAlpha;
    }

    public void setBgCornerRadius(int radius) {
        bgCornerRadius = radius;
        // Used unconverted as the label's corner radius, so it scales with the box.
        invalidate();
    }

    public int getBgCornerRadius() {
        return bgCornerRadius;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setStrokeSize(float size) {
        strokeWidth = size;
        refreshTextLayout();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    public void setShadowRadius(float radius) {
        shadowRadius = radius;
        invalidate();
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowX(float x) {
        shadowX = x;
        invalidate();
    }

    public float getShadowX() {
        return shadowX;
    }

    public void setShadowY(float y) {
        shadowY = y;
        invalidate();
    }

    public float getShadowY() {
        return shadowY;
    }

    public void setBendingValue(int value) {
        bendingValue = value;
        refreshTextLayout();
    }

    public void setBendingOffsetXValue(int offset) {
        bendingOffsetX = offset;
        invalidate();
    }

    public void setBendingOffsetYValue(int offset) {
        bendingOffsetY = offset;
        invalidate();
    }

    /** Puts the text in a bubble (position 0: none), padded by left..bottom dp; a bubble replaces the label. */
    public void setBubble(int position, int drawableId, Bitmap bitmap, int left, int top, int right, int bottom) {
        bubbleIndex = position;
        bubbleDrawableId = drawableId;
        // Position 0 drops the bitmap, so the sticker goes back to the label layout.
        bubbleBitmap = position == 0 ? null : bitmap;
        bubblePadding[0] = left;
        bubblePadding[1] = top;
        bubblePadding[2] = right;
        bubblePadding[3] = bottom;
        // Only a real bubble clears the label colour; position 0 leaves it.
        if (position != 0) {
            backgroundColor = 0;
        }
        refreshTextLayout();
    }

    /** An art style: text colour, stroke and label colours (0: none) and a gradient fill (both 0: none). */
    public void applyBackgroundStyle(int style, int textColor, int strokeColor, int backgroundColor, int gradientStart, int gradientEnd) {
        // This must come first, since setTextColor zeroes the gradient fields that the next lines
        // set.
        setTextColor(textColor);
        artIndex = style;
        gradientStartColor = gradientStart;
        gradientEndColor = gradientEnd;
        this.strokeColor = strokeColor;
        // A stroke colour with no width gets 8 px, so the outline shows.
        if (strokeColor != 0 && strokeWidth == 0) {
            strokeWidth = 8;
        }
        setBackgroundColor(backgroundColor);
        // Reuses the last chosen alpha. A style with no label colour keeps that alpha but draws no
        // label.
        updateBackgroundAlpha(lastBackgroundAlpha, backgroundColor == 0);
    }

    /** Takes the art style off: its gradient, stroke and label. */
    public void clearBackgroundStyle() {
        // The text colour is left as it is; setBackgroundColor below also removes any bubble.
        artIndex = 0;
        gradientStartColor = gradientEndColor = 0;
        strokeColor = 0;
        strokeWidth = 0;
        setBackgroundColor(0);
    }

    public void setOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public void setEndTime(long time) {
        endTime = time;
    }

    public void setTimeStamp(long time) {
        timeStamp = time;
    }

    public float[] getTextPoints() {
        RectF box = getBox();
        // The corner order matches the handles: points 0-1 delete, 2-3 copy, 4-5 resize.
        float[] points = {box.left, box.top, box.right, box.top, box.right, box.bottom, box.left, box.bottom};
        // Mapping through matrix makes the corners follow moving, scaling and turning.
        matrix.mapPoints(points);
        textPoints = points;
        return points;
    }

    public float[] getMatrixValue() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Handles are tested in layer coordinates. The body is tested in box coordinates via
            // the inverse matrix, so a turned box is hit where it is drawn.
            float[] points = getTextPoints();
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            float[] local = {x, y};
            inverse.mapPoints(local);
            // With no listener, the sticker declines every gesture.
            if (operationListener == null) {
                return false;
            } else if (inEdit && near(x, y, points[0], points[1])) {
                operationListener.onDelete(this);
                return true;
            } else if (inEdit && near(x, y, points[2], points[3])) {
                operationListener.onCopy(this);
                return true;
            } else if (inEdit && near(x, y, points[4], points[5])) {
                // The resize handle starts mode 2 without selecting the sticker or bringing it
                // forward.
                touchMode = 2;
            } else if (getBox().contains(local[0], local[1])) {
                touchMode = 1;
                // Downs at 1000 and 1250 ms make a double tap; downs at 1000 and 1400 ms do not.
                boolean doubleTap = event.getEventTime() - lastTap < 300;
                lastTap = event.getEventTime();
                // Moves this view to the top of its parent's children, so it draws above other
                // stickers.
                bringToFront();
                operationListener.onBringToFront(this);
                operationListener.onSelect(this);
                if (doubleTap) {
                    operationListener.onEdit(this);
                }
            } else {
                // Not consuming the down means the view gets no more events of this gesture, so
                // the touch falls through to views below.
                return false;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && touchMode == 1) {
            // Moves the box by the finger's change since the last event.
            matrix.postTranslate(x - lastX, y - lastY);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && touchMode == 2) {
            float[] center = {0, 0};
            matrix.mapPoints(center);
            // The scale is the ratio of the finger's new and old distances from the box centre:
            // going from 100 px to 150 px away gives 1.5. Math.max keeps the divisor at least 1 px
            // when the last point was on the centre.
            float scale = (float) (Math.hypot(x - center[0], y - center[1]) / Math.max(1, Math.hypot(lastX - center[0], lastY - center[1])));
            // The change in the finger's angle around the centre, in radians, turned into degrees
            // for postRotate.
            double turn = Math.atan2(y - center[1], x - center[0]) - Math.atan2(lastY - center[1], lastX - center[0]);
            matrix.postScale(scale, scale, center[0], center[1]);
            matrix.postRotate((float) Math.toDegrees(turn), center[0], center[1]);
        } else if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            // An up, cancel or any other non-move event ends the current mode.
            touchMode = 0;
        }
        // Updated after every event, the down included, so the first move's change is measured
        // from where the finger went down.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private static boolean near(float x, float y, float pointX, float pointY) {
        // Within 16 dp of a handle's centre counts; handles are drawn with a 10 dp radius.
        return Math.hypot(x - pointX, y - pointY) < DimenUtils.dpToPx(16);
    }

    /** Applies the text settings to the paint and lays the text out again. */
    public void refreshTextLayout() {
        paint.setTypeface(typeface);
        // textSize is in dp and converted to pixels here.
        paint.setTextSize(DimenUtils.dpToPx(textSize));
        paint.setFakeBoldText(bold);
        paint.setUnderlineText(underLine);
        paint.setStrikeThruText(strikeThru);
        paint.setTextSkewX(skewX);
        paint.setLetterSpacing(charSpacing);
        String shown = text == null ? "" : text;
        // Without a bubble, 16 dp matches the 8 dp that getBox adds on each side of the label.
        int padding = bubbleBitmap != null ? DimenUtils.dpToPx(bubblePadding[0] + bubblePadding[2]) : DimenUtils.dpToPx(16);
        // At least 1, so a very narrow maxWidth still gives a valid layout width.
        maxTextWidth = Math.max(1, maxWidth - padding);
        measuredTextWidth = Layout.getDesiredWidth(shown, paint);
        // Measured 120.3 px with room for 300 gives ceil(120.3) + 1 = 122. A measured 500 px is
        // capped at 301, so the text wraps.
        int width = (int) Math.ceil(Math.min(measuredTextWidth, maxTextWidth)) + 1;
        // lineSpacing is the line-height multiplier, with no extra spacing and no font padding.
        textLayout = new StaticLayout(shown, paint, width, alignment, lineSpacing, 0, false);
        if (bendingValue == 0) {
            // The straight layout is centred on 0,0 in box coordinates.
            textBounds.set(-width / 2f, -textLayout.getHeight() / 2f, width / 2f, textLayout.getHeight() / 2f);
        } else {
            // An arc as long as the text: the sweep grows with the bend, the radius shrinks.
            float length = Layout.getDesiredWidth(shown.replace('\n', ' '), paint);
            // A bend of 100 sweeps 360 degrees and 50 sweeps 180.
            float sweep = Math.abs(bendingValue) * 3.6f;
            // Text 314 px long at bend 50 sweeps pi radians, giving a radius of about 100 px.
            float radius = (float) (length / Math.toRadians(sweep));
            // A positive bend puts the circle below the origin, so its top touches 0; a negative
            // bend puts it above, so its bottom touches 0.
            float centerY = bendingValue > 0 ? radius : -radius;
            RectF circle = new RectF(-radius, centerY - radius, radius, centerY + radius);
            bendingPath.reset();
            if (bendingValue > 0) {
                // Centred on 270 degrees, the top of the circle, and sweeping clockwise, so the
                // text arches upward with its ends falling.
                bendingPath.addArc(circle, 270 - sweep / 2, sweep);
            } else {
                // Starts left of the bottom point and sweeps back past 90 degrees to the right, so
                // the text runs left to right along a smile.
                bendingPath.addArc(circle, 90 + sweep / 2, -sweep);
            }
            bendingPath.computeBounds(textBounds, true);
            // Centres the path vertically on 0: a 180 degree upward arc of radius 100 spans y
            // 0..100 and moves up by 50.
            float shift = -textBounds.centerY();
            bendingPath.offset(0, shift);
            textBounds.offset(0, shift);
            // The negative inset grows the bounds by half a line at the sides and a full line
            // above and below, making room for glyphs standing on the path.
            textBounds.inset(-paint.getFontSpacing() / 2, -paint.getFontSpacing());
        }
        invalidate();
    }

    /** The box the label or bubble fills, in box coordinates. */
    private RectF getBox() {
        RectF box = new RectF(textBounds);
        // A bubble adds its own padding on each side; a label adds 8 dp at the sides and 4 dp at
        // top and bottom.
        if (bubbleBitmap != null) {
            box.left -= DimenUtils.dpToPx(bubblePadding[0]);
            box.top -= DimenUtils.dpToPx(bubblePadding[1]);
            box.right += DimenUtils.dpToPx(bubblePadding[2]);
            box.bottom += DimenUtils.dpToPx(bubblePadding[3]);
        } else {
            box.inset(-DimenUtils.dpToPx(8), -DimenUtils.dpToPx(4));
        }
        return box;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // From here on everything is drawn in box coordinates.
        canvas.concat(matrix);
        RectF box = getBox();
        if (bubbleBitmap != null) {
            // The bubble is stretched over the whole box and takes the place of the label.
            canvas.drawBitmap(bubbleBitmap, null, box, null);
        } else if (backgroundColor != 0 && backgroundAlpha > 0) {
            backgroundPaint.setColor(backgroundColor);
            backgroundPaint.setAlpha(backgroundAlpha);
            canvas.drawRoundRect(box, bgCornerRadius, bgCornerRadius, backgroundPaint);
        }
        // The outline is drawn before the fill, so the fill covers the outline's inner half.
        boolean stroked = strokeColor != 0 && strokeWidth > 0;
        if (stroked) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // The outline always uses the plain stroke colour, even under an art gradient.
            paint.setShader(null);
            paint.setColor(strokeColor);
            // Alpha is set after setColor, because setColor replaces the paint's alpha.
            paint.setAlpha(textAlpha);
            // When outlined, the shadow is cast only in this pass, so the text gets a single
            // shadow.
            setShadow();
            drawText(canvas);
            paint.clearShadowLayer();
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setAlpha(textAlpha);
        if (gradientStartColor != 0 || gradientEndColor != 0) {
            // A vertical gradient from the top to the bottom of the text. The shader replaces the
            // fill colour, but the paint's alpha still applies.
            paint.setShader(new LinearGradient(0, textBounds.top, 0, textBounds.bottom, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
        }
        if (!stroked) {
            setShadow();
        }
        drawText(canvas);
        paint.clearShadowLayer();
        paint.setShader(null);
        // Restored before the frame, so lines and handles are drawn at the mapped corners at their
        // normal thickness.
        canvas.restore();
        if (inEdit) {
            float[] points = getTextPoints();
            backgroundPaint.setColor(Color.WHITE);
            backgroundPaint.setAlpha(255);
            for (int i = 0; i < 8; i += 2) {
                // (i + 2) % 8 wraps the last corner back to the first, closing the frame.
                canvas.drawLine(points[i], points[i + 1], points[(i + 2) % 8], points[(i + 3) % 8], backgroundPaint);
            }
            // Coloured in points order, delete, copy and resize, the same order onTouchEvent
            // tests; the bottom-left corner has no handle.
            int[] handles = {Color.RED, Color.BLUE, 0xFFF7B935};
            for (int i = 0; i < 3; i++) {
                backgroundPaint.setColor(handles[i]);
                canvas.drawCircle(points[i * 2], points[i * 2 + 1], DimenUtils.dpToPx(10), backgroundPaint);
            }
        }
    }

    private void setShadow() {
        // A shadow needs both a colour and a radius above 0.
        if (shadowColor != 0 && shadowRadius > 0) {
            paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
        }
    }

    private void drawText(Canvas canvas) {
        if (bendingValue == 0) {
            canvas.save();
            // A StaticLayout draws from its own top left, so the canvas is moved to the corner of
            // textBounds.
            canvas.translate(textBounds.left, textBounds.top);
            textLayout.draw(canvas);
            canvas.restore();
        } else {
            // Newlines become spaces, as in the arc-length measurement. The offsets shift the text
            // along the path and across it.
            canvas.drawTextOnPath(text.replace('\n', ' '), bendingPath, bendingOffsetX, bendingOffsetY, paint);
        }
    }
}

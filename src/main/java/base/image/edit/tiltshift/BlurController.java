/*
 * Builds the tilt-shift preview: a blurred copy of the picture drawn over the panel's sharp image
 * view, with a gradient that erases the blur inside the chosen shape so the sharp picture shows
 * through. setMode finds where the picture lies on screen, places each shape once and shows only
 * the chosen overlay and guide. The touch handlers hold each shape's centre and size, which
 * ShiftView reads on every draw, so a redraw after any change updates the preview. cropRect and
 * the two blurred bitmaps are shared by all four views through the controller.
 */
package base.image.edit.tiltshift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;

/**
 * Lays the blurred picture over the sharp one on the tilt-shift panel, with a sharp hole: a band
 * (mode 1, linear) or a disc (mode 2, radial); mode 0 shows neither. The overlays and their guides
 * sit in a container of their own on top of the panel's image view, which keeps the touches.
 */
public class BlurController {
    private static final String CONTAINER_TAG = "tilt_shift_overlays";
    public int mode;
    public ViewGroup container;
    /** The blurred picture of the linear overlay, and that of the radial one. */
    public Bitmap mainBitmap, overlayBitmap;
    public final ShiftView linearView, roundView;
    public final LinearTouchHandler linearTouch;
    public final RoundTouchHandler roundTouch;
    /** Where the picture stands in the panel. */
    public final RectF cropRect = new RectF();
    private final TiltShiftImageView imageView;

    public BlurController(EditImageActivity activity, Bitmap blurred, Bitmap blurredCopy) {
        imageView = activity.tiltShiftPanel;
        ViewGroup panel = activity.tiltShiftPanelLayout;
        // Drops a container left by an earlier controller on this panel, so the overlays do not
        // pile up when the tool is set up again.
        panel.removeView(panel.findViewWithTag(CONTAINER_TAG));
        container = new FrameLayout(activity);
        container.setTag(CONTAINER_TAG);
        panel.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainBitmap = blurred;
        overlayBitmap = blurredCopy;
        linearView = new ShiftView(activity, this, true, false);
        roundView = new ShiftView(activity, this, false, false);
        ShiftView linearGuide = new ShiftView(activity, this, true, true), roundGuide = new ShiftView(activity, this, false, true);
        // Children draw in the order they were added, so the two guides lie above both overlays.
        for (View view : new View[]{linearView, roundView, linearGuide, roundGuide}) {
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        linearTouch = new LinearTouchHandler(linearView, linearGuide);
        roundTouch = new RoundTouchHandler(roundView, roundGuide);
        // The hide animation keeps its end state, so both guides start invisible.
        linearGuide.startAnimation(linearTouch.hideAnimation);
        roundGuide.startAnimation(roundTouch.hideAnimation);
    }

    /** Shows the overlay of the mode; the shapes start in the middle of the picture. */
    public void setMode(int mode) {
        this.mode = mode;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            // Maps the drawable's own size through the image matrix, then moves it by the view's
            // position and padding, giving the picture's bounds in panel coordinates; with no
            // drawable the previous rect stays.
            cropRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            imageView.getImageMatrix().mapRect(cropRect);
            cropRect.offset(imageView.getLeft() + imageView.getPaddingLeft(), imageView.getTop() + imageView.getPaddingTop());
        }
        // A zero size marks a shape not yet placed; once set, the shape keeps what the user did
        // across mode switches. Example: a picture 800 px high gives a band 200 px wide, and the
        // floor of 40 px holds for small pictures.
        if (linearTouch.size == 0) {
            linearTouch.center.set(cropRect.centerX(), cropRect.centerY());
            linearTouch.size = Math.max(40, cropRect.height() / 4);
        }
        // A quarter of the shorter side, at least 40: a 600 by 800 picture gives a radius of 150.
        if (roundTouch.radius == 0) {
            roundTouch.center.set(cropRect.centerX(), cropRect.centerY());
            roundTouch.radius = Math.max(40, Math.min(cropRect.width(), cropRect.height()) / 4);
        }
        // Each guide follows its overlay, so mode 0 hides all four views.
        linearView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        linearTouch.maskView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        roundView.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        roundTouch.maskView.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        linearTouch.refresh(1);
        roundTouch.refresh(1);
    }

    /**
     * Only swaps the references; the overlays show the new bitmaps at their next redraw.
     */
    public void updateBitmaps(Bitmap blurred, Bitmap blurredCopy) {
        mainBitmap = blurred;
        overlayBitmap = blurredCopy;
    }

    /** An overlay of one shape: the blurred picture with the sharp hole, or (guide) the shape's outline. */
    @SuppressLint("ViewConstructor")
    public static class ShiftView extends View {
        private final BlurController controller;
        private final boolean linear, guide;
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG), holePaint = new Paint(), guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /** Filtered drawing once the finger has lifted. */
        public boolean smooth = true;

        ShiftView(Context context, BlurController controller, boolean linear, boolean guide) {
            super(context);
            this.controller = controller;
            this.linear = linear;
            this.guide = guide;
            // DST_OUT removes layer pixels in proportion to the shader's alpha, so the opaque part
            // of the hole cuts the blur away fully and the transparent part leaves it.
            holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setColor(0xC8FFFFFF);
            guidePaint.setStrokeWidth(3);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF rect = controller.cropRect;
            if (rect.isEmpty()) return;
            if (guide) {
                drawGuide(canvas);
                return;
            }
            // The linear overlay draws mainBitmap and the radial one overlayBitmap; a missing or
            // recycled bitmap leaves the overlay empty.
            Bitmap blurred = linear ? controller.mainBitmap : controller.overlayBitmap;
            if (blurred == null || blurred.isRecycled()) return;
            // An offscreen layer bounded by the picture keeps the erase to the blurred bitmap;
            // without it the hole would also clear the pixels already drawn beneath this view.
            int layer = canvas.saveLayer(rect, null);
            bitmapPaint.setFilterBitmap(smooth);
            canvas.drawBitmap(blurred, null, rect, bitmapPaint);
            // A new shader on each draw, so it follows the handler's current centre, angle and
            // size.
            holePaint.setShader(hole());
            canvas.drawRect(rect, holePaint);
            canvas.restoreToCount(layer);
        }

        /** Opaque where the picture stays sharp, fading out over as much again. */
        private Shader hole() {
            if (linear) {
                LinearTouchHandler touch = controller.linearTouch;
                double a = Math.toRadians(touch.angle);
                // (nx, ny) is the unit normal of the band; at 0 degrees it points straight down,
                // so the band lies level.
                float nx = (float) -Math.sin(a), ny = (float) Math.cos(a), reach = touch.size;
                // The gradient runs 2 times size across the band: opaque over its middle half,
                // within size/2 of the centre line, fading to nothing at size. Example: size 200
                // keeps 100 px either side sharp and blends over the next 100 px.
                return new LinearGradient(touch.center.x - nx * reach, touch.center.y - ny * reach, touch.center.x + nx * reach, touch.center.y + ny * reach,
                        new int[]{Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT}, new float[]{0f, 0.25f, 0.75f, 1f}, Shader.TileMode.CLAMP);
            }
            RoundTouchHandler touch = controller.roundTouch;
            // Opaque out to 0.6 of the radius, then fading to the full radius; CLAMP keeps
            // everything beyond transparent, so it stays blurred.
            return new RadialGradient(touch.center.x, touch.center.y, touch.radius,
                    new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT}, new float[]{0f, 0.6f, 1f}, Shader.TileMode.CLAMP);
        }

        private void drawGuide(Canvas canvas) {
            if (linear) {
                LinearTouchHandler touch = controller.linearTouch;
                float length = (float) Math.hypot(getWidth(), getHeight());
                canvas.save();
                canvas.rotate(touch.angle, touch.center.x, touch.center.y);
                // The two lines at plus and minus size/2 mark where the band's opaque part ends,
                // matching the gradient's 0.25 and 0.75 stops.
                for (float y : new float[]{-touch.size / 2, touch.size / 2}) {
                    canvas.drawLine(touch.center.x - length, touch.center.y + y, touch.center.x + length, touch.center.y + y, guidePaint);
                }
                canvas.restore();
                canvas.drawCircle(touch.center.x, touch.center.y, 8, guidePaint);
            } else {
                RoundTouchHandler touch = controller.roundTouch;
                // Inner circle where the fully sharp disc ends, outer one where the blur is back
                // in full, as in hole().
                canvas.drawCircle(touch.center.x, touch.center.y, touch.radius * 0.6f, guidePaint);
                canvas.drawCircle(touch.center.x, touch.center.y, touch.radius, guidePaint);
            }
        }

        /** The panel as it looks: the sharp picture with this overlay on it, at the panel's size. */
        public Bitmap getShiftBitmap() {
            Bitmap out = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            // Draws the image view at its place in the panel so the sharp picture lies under
            // cropRect as it does on screen.
            canvas.translate(controller.imageView.getLeft(), controller.imageView.getTop());
            controller.imageView.draw(canvas);
            canvas.translate(-controller.imageView.getLeft(), -controller.imageView.getTop());
            // Forces filtered drawing for the result; the flag stays on afterwards.
            smooth = true;
            draw(canvas);
            return out;
        }

        public Bitmap getLinearShiftBitmap() {
            return getShiftBitmap();
        }

        public Bitmap getRoundShiftBitmap() {
            return getShiftBitmap();
        }
    }
}

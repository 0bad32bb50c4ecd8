/*
 * Lightens the eyes of a copy of the screen's picture once the face points are known. onDraw shows
 * the plain copy until detection has finished. Then getSaveBitmap builds the result once, on first
 * call, and caches it until reset.
 */
package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.points.BlushKeyPoint;

/** Bright eyes: inside each eye's outline the picture is lightened and given contrast, most at the centre. */
public class BrightEyesView extends FittedBitmapView {
    private Bitmap baseBitmap, resultBitmap;

    public BrightEyesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void open(BeautyActivity activity) {
        baseBitmap = start(activity, null);
    }

    /** The picture with brightened eyes, once the face detection asked for has answered. */
    public Bitmap getSaveBitmap() {
        if (resultBitmap == null) {
            resultBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
            float[] points = BlushKeyPoint.bitmapPoints(activity, baseBitmap);
            // Runs for LEFT_EYE then RIGHT_EYE, 16 points apart; without points the result is the
            // plain copy.
            for (int eye = BlushKeyPoint.LEFT_EYE; points != null && eye <= BlushKeyPoint.RIGHT_EYE; eye += 16) {
                brighten(BlushKeyPoint.bounds(points, eye, 16));
            }
        }
        return resultBitmap;
    }

    private void brighten(float[] eye) {
        // An ellipse around the eye: half width 20 and half height 6 give rx 26 and ry max(9.6,
        // 13) = 13.
        float rx = eye[2] * 1.3f, ry = Math.max(eye[3] * 1.6f, rx / 2);
        int left = Math.max(0, (int) (eye[0] - rx)), top = Math.max(0, (int) (eye[1] - ry));
        int width = Math.min(resultBitmap.getWidth(), (int) (eye[0] + rx) + 1) - left;
        int height = Math.min(resultBitmap.getHeight(), (int) (eye[1] + ry) + 1) - top;
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] pixels = new int[width * height];
        resultBitmap.getPixels(pixels, 0, width, left, top, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // weight is 1 at the centre and falls to 0 on the ellipse's rim.
            float dx = (left + i % width - eye[0]) / rx, dy = (top + i / width - eye[1]) / ry, weight = 1 - dx * dx - dy * dy;
            if (weight > 0) {
                int color = pixels[i];
                // Shifts 0, 8 and 16 are blue, green and red; alpha is left as it is.
                for (int shift = 0; shift < 24; shift += 8) {
                    int c = color >> shift & 0xFF;
                    // At full weight 200 becomes 255 (clamped from 255.2) and 100 becomes 120:
                    // contrast around 128 plus a lift of 30.
                    c = Math.min(255, Math.max(0, Math.round(c + weight * ((c - 128) * 0.35f + 30))));
                    color = color & ~(0xFF << shift) | c << shift;
                }
                pixels[i] = color;
            }
        }
        resultBitmap.setPixels(pixels, 0, width, left, top, width, height);
    }

    @Override
    public void reset() {
        baseBitmap = resultBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Detection has answered when no new detection is pending and any task has finished.
        boolean detected = activity != null && !activity.needFaceDetect
                && (activity.faceDetectTask == null || activity.faceDetectTask.getStatus() == AsyncTask.Status.FINISHED);
        drawFitted(canvas, baseBitmap == null ? null : detected ? getSaveBitmap() : baseBitmap);
    }
}

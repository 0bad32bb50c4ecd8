package image.beauty.com.imagebeauty.points;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

import beauty.edit.core.support.face.FaceInfo;
import image.beauty.com.imagebeauty.BeautyActivity;
import nu.pattern.OpenCV;
import org.opencv.android.BaseLoaderCallback;

/** Starts OpenCV for the screens that use it; the beauty tools' face key points and skin test. */
public class BlushKeyPoint {
    /**
     * Where each contour starts in the face point list, which holds the face detector's contours
     * 0..12 one after the other: face 36 points, the four eyebrow edges 5 each, the eyes 16 each,
     * upper lip top 11, the three other lip edges 9 each, nose bridge 2, nose bottom 3.
     */
    public static final int FACE = 0, LEFT_EYEBROW_TOP = 36, LEFT_EYEBROW_BOTTOM = 41, RIGHT_EYEBROW_TOP = 46,
            RIGHT_EYEBROW_BOTTOM = 51, LEFT_EYE = 56, RIGHT_EYE = 72, UPPER_LIP_TOP = 88, UPPER_LIP_BOTTOM = 99,
            LOWER_LIP_TOP = 108, LOWER_LIP_BOTTOM = 117, NOSE_BRIDGE = 126, NOSE_BOTTOM = 128, POINT_COUNT = 131;
    private static boolean openCvLoaded;

    public static boolean isOpenCvLoaded() {
        return openCvLoaded;
    }

    /**
     * Loads OpenCV's native library, the one the OpenCV jar carries for this machine, once, and
     * tells the callback: 0 loaded, 255 failed. The jar's version serves whatever version is asked.
     */
    public static void initOpenCvAsync(String version, Context context, BaseLoaderCallback callback) {
        try {
            OpenCV.loadLocally();
            openCvLoaded = true;
        } catch (RuntimeException | LinkageError e) {
            openCvLoaded = false;
        }
        callback.onManagerConnected(openCvLoaded ? 0 : 255);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** The detected face's points as x, y pairs in the image view's pixels; null without a face. */
    public static float[] viewPoints(BeautyActivity activity) {
        List<FaceInfo> faces = activity.detectedFaceList;
        if (!activity.hasFaces || faces == null || faces.size() < POINT_COUNT) {
            return null;
        }
        float[] points = new float[POINT_COUNT * 2];
        for (int i = 0; i < POINT_COUNT; i++) {
            points[2 * i] = faces.get(i).x;
            points[2 * i + 1] = faces.get(i).y;
        }
        return points;
    }

    /** The same points in the pixels of a bitmap the size of the one the image view shows fitted. */
    public static float[] bitmapPoints(BeautyActivity activity, Bitmap bitmap) {
        float[] points = viewPoints(activity);
        RectF rect = activity.mainImage.getBitmapRect();
        if (points == null || rect == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(rect, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), Matrix.ScaleToFit.FILL);
        matrix.mapPoints(points);
        return points;
    }

    /** Centre x, y and half width, half height of count points from first. */
    public static float[] bounds(float[] points, int first, int count) {
        RectF rect = new RectF(points[2 * first], points[2 * first + 1], points[2 * first], points[2 * first + 1]);
        for (int i = first; i < first + count; i++) {
            rect.union(points[2 * i], points[2 * i + 1]);
        }
        return new float[]{rect.centerX(), rect.centerY(), rect.width() / 2, rect.height() / 2};
    }

    /** The outer edge of the lips, less the mouth between them. */
    public static Path lipPath(float[] points) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        outline(path, points, UPPER_LIP_TOP, 11, LOWER_LIP_BOTTOM, 9);
        outline(path, points, UPPER_LIP_BOTTOM, 9, LOWER_LIP_TOP, 9);
        return path;
    }

    /** A closed shape along the upper edge left to right, then the lower edge back. */
    private static void outline(Path path, float[] p, int upper, int upperCount, int lower, int lowerCount) {
        path.moveTo(p[2 * upper], p[2 * upper + 1]);
        for (int i = upper + 1; i < upper + upperCount; i++) {
            path.lineTo(p[2 * i], p[2 * i + 1]);
        }
        for (int i = lower + lowerCount - 1; i >= lower; i--) {
            path.lineTo(p[2 * i], p[2 * i + 1]);
        }
        path.close();
    }

    /** Skin by its chroma (YCbCr), and not too dark. */
    public static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        float y = 0.299f * r + 0.587f * g + 0.114f * b;
        float cb = 128 - 0.1687f * r - 0.3313f * g + 0.5f * b;
        float cr = 128 + 0.5f * r - 0.4187f * g - 0.0813f * b;
        return y > 60 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }
}

package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

/**
 * Stand-in for the ML Kit face detector, whose model can't run here. It takes the largest
 * connected region of skin-coloured pixels (by chroma, not too dark) as the one face, if that
 * region is at least the options' smallest face wide, and lays the contours out on its bounding
 * box in a face's usual proportions: the outline as an ellipse, brows, eyes, lips and nose where
 * they sit on a face of that box. An image without such a region has no face.
 */
public class FaceDetector {
    private final FaceDetectorOptions options;

    public FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    /** A finished task holding the faces found, or the exception. */
    public Task<List<Face>> process(InputImage image) {
        try {
            List<Face> faces = new ArrayList<>();
            float[] box = largestSkinRegion(image.bitmap);
            if (box != null && box[2] >= options.minFaceSize * image.bitmap.getWidth()) {
                faces.add(face(box[0], box[1], box[2], box[3]));
            }
            return Tasks.forResult(faces);
        } catch (Exception | OutOfMemoryError e) {
            return Tasks.forException(e instanceof Exception ? (Exception) e : new Exception(e));
        }
    }

    public void close() {
    }

    static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        float cb = 128 - 0.1687f * r - 0.3313f * g + 0.5f * b, cr = 128 + 0.5f * r - 0.4187f * g - 0.0813f * b;
        return 0.299f * r + 0.587f * g + 0.114f * b > 60 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /** Left, top, width and height of the largest 4-connected skin region, sampled on a grid of at most 200 cells a side. */
    private static float[] largestSkinRegion(Bitmap bitmap) {
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 200);
        int w = bitmap.getWidth() / step, h = bitmap.getHeight() / step;
        boolean[] skin = new boolean[w * h];
        for (int i = 0; i < skin.length; i++) {
            skin[i] = isSkin(bitmap.getPixel(i % w * step, i / w * step));
        }
        int[] queue = new int[w * h];
        int best = 0;
        float[] box = null;
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start]) {
                continue;
            }
            skin[start] = false;
            int head = 0, tail = 0, left = w, top = h, right = 0, bottom = 0;
            queue[tail++] = start;
            while (head < tail) {
                int i = queue[head++], x = i % w, y = i / w;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
                int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n]) {
                        skin[n] = false;
                        queue[tail++] = n;
                    }
                }
            }
            if (tail > best) {
                best = tail;
                box = new float[]{left * step, top * step, (right - left + 1) * step, (bottom - top + 1) * step};
            }
        }
        return box;
    }

    /** The 15 contours of a face filling the box, in ML Kit's order and point counts. */
    private static Face face(float x, float y, float w, float h) {
        float cx = x + w / 2, my = y + 0.75f * h, lipHalf = 0.17f * w;
        List<FaceContour> contours = new ArrayList<>();
        contours.add(new FaceContour(1, ellipse(cx, y + h / 2, w / 2, h / 2, 36)));
        for (int side = 0; side < 2; side++) {
            float ex = cx + (side == 0 ? 0.2f : -0.2f) * w;
            contours.add(new FaceContour(2 + 2 * side, line(ex - 0.12f * w, ex + 0.12f * w, y + 0.3f * h, -0.02f * h, 5)));
            contours.add(new FaceContour(3 + 2 * side, line(ex - 0.12f * w, ex + 0.12f * w, y + 0.33f * h, -0.01f * h, 5)));
        }
        contours.add(new FaceContour(6, ellipse(cx + 0.2f * w, y + 0.42f * h, 0.1f * w, 0.045f * h, 16)));
        contours.add(new FaceContour(7, ellipse(cx - 0.2f * w, y + 0.42f * h, 0.1f * w, 0.045f * h, 16)));
        contours.add(new FaceContour(8, line(cx - lipHalf, cx + lipHalf, my - 0.01f * h, -0.045f * h, 11)));
        contours.add(new FaceContour(9, line(cx - 0.9f * lipHalf, cx + 0.9f * lipHalf, my, -0.008f * h, 9)));
        contours.add(new FaceContour(10, line(cx - 0.9f * lipHalf, cx + 0.9f * lipHalf, my, 0.008f * h, 9)));
        contours.add(new FaceContour(11, line(cx - lipHalf, cx + lipHalf, my + 0.01f * h, 0.055f * h, 9)));
        contours.add(new FaceContour(12, line(cx, cx, y + 0.42f * h, 0.16f * h, 2)));
        contours.add(new FaceContour(13, line(cx - 0.07f * w, cx + 0.07f * w, y + 0.62f * h, 0.02f * h, 3)));
        contours.add(new FaceContour(14, line(cx + 0.25f * w, cx + 0.25f * w, y + 0.6f * h, 0, 1)));
        contours.add(new FaceContour(15, line(cx - 0.25f * w, cx - 0.25f * w, y + 0.6f * h, 0, 1)));
        return new Face(contours);
    }

    /** count points round an ellipse, clockwise from its top. */
    private static List<PointF> ellipse(float cx, float cy, float rx, float ry, int count) {
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            double angle = -Math.PI / 2 + 2 * Math.PI * i / count;
            points.add(new PointF(cx + rx * (float) Math.cos(angle), cy + ry * (float) Math.sin(angle)));
        }
        return points;
    }

    /** count points from x0 to x1 at height y, bowed by bow in the middle (a straight line for 0, vertical when x0 equals x1). */
    private static List<PointF> line(float x0, float x1, float y, float bow, int count) {
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            float t = count == 1 ? 0 : i / (float) (count - 1);
            float bend = (float) Math.sin(Math.PI * t) * bow;
            points.add(x0 == x1 ? new PointF(x0, y + t * bow) : new PointF(x0 + (x1 - x0) * t, y + bend));
        }
        return points;
    }
}

/*
 * Maps each pixel's red, green and blue through tone curves on the GPU. setControlPoints fits a
 * monotone cubic through a channel's points, samples it into 256 entries of curves and calls
 * uploadCurves, which composes each colour channel's table with the RGB table into one RGBA byte
 * row. That upload runs through runOnDraw at the filter's next draw, and the shader then looks
 * each component up in that row.
 */
package app.adjust;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Tone curves: one through control points for all channels (RGB) and one each for red, green and
 * blue. Points run from 0 to 1 on both axes; the curves are smooth, monotone between the points,
 * and reach the shader as a 256×1 lookup texture (a channel's own curve, then the RGB curve).
 */
public class CurveFilter extends GPUImageFilter {
    public static final int RGB = 0, RED = 1, GREEN = 2, BLUE = 3;
    /**
     * Each component reads the same component of the texel at its own value: red reads the first
     * byte uploadCurves writes per texel, green the second and blue the third.
     */
    public static final String CURVE_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D curveTexture;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float r = texture2D(curveTexture, vec2(color.r, 0.0)).r;\n"
            + "    float g = texture2D(curveTexture, vec2(color.g, 0.0)).g;\n"
            + "    float b = texture2D(curveTexture, vec2(color.b, 0.0)).b;\n"
            + "    gl_FragColor = vec4(r, g, b, color.a);\n"
            + "}";

    /** Each channel's curve, 256 values of 0..255, by RGB, RED, GREEN, BLUE. */
    public final int[][] curves = new int[4][256];
    /**
     * One GL texture name, -1 until onInit generates it.
     */
    private final int[] textureId = {-1};
    private int curveTextureLocation;

    public CurveFilter() {
        super(NO_FILTER_VERTEX_SHADER, CURVE_FRAGMENT_SHADER);
        // Starts each channel at the line (0,0)-(1,1), which the spline reproduces, so 128 maps to
        // 128 and the filter changes nothing.
        for (int channel = RGB; channel <= BLUE; channel++) {
            setControlPoints(channel, new PointF[]{new PointF(0f, 0f), new PointF(1f, 1f)});
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        curveTextureLocation = GLES20.glGetUniformLocation(getProgram(), "curveTexture");
        GLES20.glGenTextures(1, textureId, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, textureId, 0);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        uploadCurves();
    }

    /** Sets a channel's control points, sorted by x, and redraws its curve. */
    public void setControlPoints(int channel, PointF[] points) {
        int count = points.length;
        float[] slopes = new float[count];
        float[] steps = new float[Math.max(count - 1, 0)];
        for (int i = 0; i < count - 1; i++) {
            // Secant slope per segment; the gap is floored at 1e-4 so two points sharing an x give
            // a steep finite slope rather than a division by zero.
            steps[i] = (points[i + 1].y - points[i].y) / Math.max(points[i + 1].x - points[i].x, 1e-4f);
        }
        // Monotone cubic Hermite slopes: the mean of the neighbouring steps, none at a turn.
        for (int i = 0; i < count; i++) {
            if (i == 0 || i == count - 1) {
                slopes[i] = count > 1 ? steps[i == 0 ? 0 : count - 2] : 0f;
            } else {
                slopes[i] = steps[i - 1] * steps[i] <= 0f ? 0f : (steps[i - 1] + steps[i]) / 2f;
            }
        }
        // Flat segments get zero slopes at both ends; if the slopes divided by the secant lie
        // outside the circle of radius 3, both are scaled back onto it to keep the segment
        // monotone. The loop runs left to right, so segment i+1 sees the slope that segment i
        // shrank.
        for (int i = 0; i < count - 1; i++) {
            if (steps[i] == 0f) {
                slopes[i] = slopes[i + 1] = 0f;
            } else {
                float a = slopes[i] / steps[i], b = slopes[i + 1] / steps[i];
                float length = a * a + b * b;
                if (length > 9f) {
                    float t = 3f / (float) Math.sqrt(length);
                    slopes[i] = t * a * steps[i];
                    slopes[i + 1] = t * b * steps[i];
                }
            }
        }
        int segment = 0;
        // Since x only grows, segment only advances; inputs left of the first point or right of
        // the last take that point's y, and a single point gives a flat curve.
        for (int value = 0; value < 256; value++) {
            float x = value / 255f, y;
            while (segment < count - 2 && x > points[segment + 1].x) {
                segment++;
            }
            if (count < 2 || x <= points[0].x) {
                y = points[0].y;
            } else if (x >= points[count - 1].x) {
                y = points[count - 1].y;
            } else {
                PointF p0 = points[segment], p1 = points[segment + 1];
                float h = p1.x - p0.x, t = (x - p0.x) / h, t2 = t * t, t3 = t2 * t;
                y = (2 * t3 - 3 * t2 + 1) * p0.y + (t3 - 2 * t2 + t) * h * slopes[segment]
                        + (-2 * t3 + 3 * t2) * p1.y + (t3 - t2) * h * slopes[segment + 1];
            }
            // Clamped to 0..1 before scaling so the byte casts in uploadCurves stay within 0..255.
            curves[channel][value] = Math.round(Math.max(0f, Math.min(1f, y)) * 255f);
        }
        uploadCurves();
    }

    private void uploadCurves() {
        // Per input value, the channel's curve and then the RGB curve on its result: if red maps
        // 100 to 120 and RGB maps 120 to 130, the red byte is 130; alpha is 255.
        final ByteBuffer table = ByteBuffer.allocateDirect(256 * 4);
        for (int value = 0; value < 256; value++) {
            for (int channel = RED; channel <= BLUE; channel++) {
                table.put((byte) curves[RGB][curves[channel][value]]);
            }
            table.put((byte) 255);
        }
        table.position(0);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Unit 3 must match the glUniform1i at the end, which points the curveTexture
                // sampler at that unit.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, table);
                GLES20.glUniform1i(curveTextureLocation, 3);
            }
        });
    }
}

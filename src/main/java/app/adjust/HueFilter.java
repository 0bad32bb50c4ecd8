package app.adjust;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Turns every colour's hue by an angle and scales its chroma (1 keeps it, 0 leaves grey), in YIQ
 * space so that the brightness stays. The screen writes hue (degrees) and chroma and sets their
 * uniforms itself.
 */
public class HueFilter extends GPUImageFilter {
    public static final String HUE_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float hueAdjust;\n"
            + "uniform float chroma;\n"
            + "const mat3 toYiq = mat3(0.299, 0.596, 0.211, 0.587, -0.274, -0.523, 0.114, -0.322, 0.312);\n"
            + "const mat3 toRgb = mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 yiq = toYiq * color.rgb;\n"
            + "    float c = cos(hueAdjust), s = sin(hueAdjust);\n"
            + "    vec2 iq = vec2(yiq.y * c - yiq.z * s, yiq.y * s + yiq.z * c) * chroma;\n"
            + "    gl_FragColor = vec4(clamp(toRgb * vec3(yiq.x, iq), 0.0, 1.0), color.a);\n"
            + "}";

    public float hue;
    public float chroma = 1f;
    public int hueLocation;
    public int chromaLocation;

    public HueFilter(float hue) {
        super(NO_FILTER_VERTEX_SHADER, HUE_FRAGMENT_SHADER);
        this.hue = hue;
    }

    @Override
    public void onInit() {
        super.onInit();
        hueLocation = GLES20.glGetUniformLocation(getProgram(), "hueAdjust");
        chromaLocation = GLES20.glGetUniformLocation(getProgram(), "chroma");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The remainder keeps the angle within one turn: 450 degrees becomes 90, about 1.571
        // radians; a negative hue stays negative and turns the other way.
        setFloat(hueLocation, hue % 360f * (float) Math.PI / 180f);
        setFloat(chromaLocation, chroma);
    }
}

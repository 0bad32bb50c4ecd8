/*
 * A GPU filter that raises dark pixels by the shadows uniform and lowers bright ones by the
 * highlights uniform, both read by the fragment shader below. The constructor only stores the two
 * values. onInit looks up their uniform locations once the program exists. onInitialized then
 * sends the stored values through the setters, so values given before the GL program is ready
 * still reach the shader. Each setter updates its public field and passes the value to setFloat
 * with its location.
 */
package image.gpu.android.render.core.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Lifts the shadows (0 none, 1 most) and pulls the highlights down (1 none, 0 most), keeping each
 * pixel's hue: the pixel is scaled to its new luminance.
 */
public class HighlightShadowFilter extends GPUImageFilter {
    /**
     * For shadows 1 and luminance 0.1, smoothstep(0.0, 0.6, 0.1) is about 0.074, so lift is 0.4 *
     * 0.926 ≈ 0.37 and target ≈ 0.47. With highlights 1, fall is 0. The colour is scaled by target
     * / luminance, which keeps the channel ratios. A pixel of luminance 0 becomes grey at target
     * instead of being divided by zero.
     */
    public static final String HIGHLIGHT_SHADOW_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float shadows;\n"
            + "uniform float highlights;\n"
            + "const vec3 luminanceWeighting = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float luminance = dot(color.rgb, luminanceWeighting);\n"
            + "    float lift = shadows * 0.4 * (1.0 - smoothstep(0.0, 0.6, luminance));\n"
            + "    float fall = (1.0 - highlights) * 0.4 * smoothstep(0.4, 1.0, luminance);\n"
            + "    float target = clamp(luminance + lift - fall, 0.0, 1.0);\n"
            + "    vec3 rgb = luminance > 0.0 ? color.rgb * (target / luminance) : vec3(target);\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}";

    public float shadows;
    public float highlights;
    private int shadowsLocation;
    private int highlightsLocation;

    public HighlightShadowFilter(float shadows, float highlights) {
        super(NO_FILTER_VERTEX_SHADER, HIGHLIGHT_SHADOW_FRAGMENT_SHADER);
        this.shadows = shadows;
        this.highlights = highlights;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Uniform locations can only be read after super.onInit has built the program, which is
        // why they are not read in the constructor.
        shadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
        highlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setShadows(shadows);
        setHighlights(highlights);
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
        setFloat(shadowsLocation, shadows);
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
        setFloat(highlightsLocation, highlights);
    }
}

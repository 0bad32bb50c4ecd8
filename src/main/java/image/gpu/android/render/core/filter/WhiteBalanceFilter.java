/*
 * A GPU white-balance filter that multiplies each pixel's red, green and blue by gains built from
 * two uniforms, temperature and tint. The constructor keeps both values, and onInit reads their
 * uniform locations from the built program. onInitialized sends the kept values through the
 * setters, which also update the public fields.
 */
package image.gpu.android.render.core.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * White balance: a temperature in kelvin (5000 neutral; warmer above, cooler below) and a tint
 * (0 neutral; towards magenta above, towards green below, -100..100).
 */
public class WhiteBalanceFilter extends GPUImageFilter {
    /**
     * warmth changes by 0.5 for every 5000 K away from 5000, and magenta is 0.2 at tint 100. At
     * 6000 K and tint 0, warmth is 0.1 and the gains are 1.1, 1.0 and 0.9, so red rises and blue
     * falls. At tint 100 and 5000 K, green drops to 0.8 while red and blue each gain 0.1. The
     * result is clamped to 0..1, and alpha is kept.
     */
    public static final String WHITE_BALANCE_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float temperature;\n"
            + "uniform float tint;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float warmth = (temperature - 5000.0) / 5000.0 * 0.5;\n"
            + "    float magenta = tint / 100.0 * 0.2;\n"
            + "    vec3 gain = vec3(1.0 + warmth + magenta * 0.5, 1.0 - magenta, 1.0 - warmth + magenta * 0.5);\n"
            + "    gl_FragColor = vec4(clamp(color.rgb * gain, 0.0, 1.0), color.a);\n"
            + "}";

    public float temperature;
    public float tint;
    private int temperatureLocation;
    private int tintLocation;

    public WhiteBalanceFilter(float temperature, float tint) {
        super(NO_FILTER_VERTEX_SHADER, WHITE_BALANCE_FRAGMENT_SHADER);
        this.temperature = temperature;
        this.tint = tint;
    }

    @Override
    public void onInit() {
        super.onInit();
        temperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
        tintLocation = GLES20.glGetUniformLocation(getProgram(), "tint");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTemperature(temperature);
        setTint(tint);
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
        setFloat(temperatureLocation, temperature);
    }

    public void setTint(float tint) {
        this.tint = tint;
        setFloat(tintLocation, tint);
    }
}

/*
 * A GPU sharpening filter. The vertex shader computes the texture coordinates one texel left,
 * right, above and below each pixel. The fragment shader pushes the centre away from the sum of
 * those four neighbours by the sharpness uniform. The texel size comes from onOutputSizeChanged as
 * 1/width and 1/height. The constructor stores sharpness, and it is sent to the shader in
 * onInitialized, after onInit has looked up all three uniform locations.
 */
package image.gpu.android.render.core.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** Sharpens by adding the difference from the four neighbours; sharpness 0 leaves the picture as it is. */
public class SharpenFilter extends GPUImageFilter {
    public static final String SHARPEN_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform float imageWidthFactor;\n"
            + "uniform float imageHeightFactor;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 leftCoordinate;\n"
            + "varying vec2 rightCoordinate;\n"
            + "varying vec2 topCoordinate;\n"
            + "varying vec2 bottomCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    vec2 dx = vec2(imageWidthFactor, 0.0);\n"
            + "    vec2 dy = vec2(0.0, imageHeightFactor);\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    leftCoordinate = textureCoordinate - dx;\n"
            + "    rightCoordinate = textureCoordinate + dx;\n"
            + "    topCoordinate = textureCoordinate + dy;\n"
            + "    bottomCoordinate = textureCoordinate - dy;\n"
            + "}";
    /**
     * The output is centre * (1 + 4s) - sum * s, which equals centre + s * (4 * centre - sum). On
     * a flat area the four neighbours equal the centre, so the colour is unchanged. For s = 1, a
     * centre of 0.6 and neighbours of 0.5 each, the result is 3.0 - 2.0 = 1.0. The result is
     * clamped to 0..1, and the centre's alpha is kept.
     */
    public static final String SHARPEN_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 leftCoordinate;\n"
            + "varying vec2 rightCoordinate;\n"
            + "varying vec2 topCoordinate;\n"
            + "varying vec2 bottomCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float sharpness;\n"
            + "void main() {\n"
            + "    vec4 center = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 around = texture2D(inputImageTexture, leftCoordinate).rgb + texture2D(inputImageTexture, rightCoordinate).rgb\n"
            + "            + texture2D(inputImageTexture, topCoordinate).rgb + texture2D(inputImageTexture, bottomCoordinate).rgb;\n"
            + "    gl_FragColor = vec4(clamp(center.rgb * (1.0 + 4.0 * sharpness) - around * sharpness, 0.0, 1.0), center.a);\n"
            + "}";

    public float sharpness;
    private int sharpnessLocation;
    private int imageWidthFactorLocation;
    private int imageHeightFactorLocation;

    public SharpenFilter(float sharpness) {
        super(SHARPEN_VERTEX_SHADER, SHARPEN_FRAGMENT_SHADER);
        this.sharpness = sharpness;
    }

    @Override
    public void onInit() {
        super.onInit();
        sharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        imageWidthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        imageHeightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The value given to the constructor reaches the shader only here, once sharpnessLocation
        // is known.
        setSharpness(sharpness);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Dividing by the output size turns one pixel into a texture-space step: a 1080-pixel-wide
        // output gives a step of about 0.000926. The offsets are resent whenever the output size
        // changes.
        setFloat(imageWidthFactorLocation, 1f / width);
        setFloat(imageHeightFactorLocation, 1f / height);
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
        setFloat(sharpnessLocation, sharpness);
    }
}

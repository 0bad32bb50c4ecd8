// Stand-in for GPUImage's filter base (jp.co.cyberagent.android.gpuimage), an OpenGL ES renderer
// that this host lacks. It keeps a filter's shader source; nothing compiles or runs it here.
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

/** A filter: a vertex and a fragment shader with their uniforms, run by the renderer on its GL thread. */
public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    private final String vertexShader;
    private final String fragmentShader;
    private int program;

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Called once the program is linked on the GL thread, to look up uniform locations. */
    public void onInit() {
    }

    /** Called after onInit, to hand the uniforms their first values. */
    public void onInitialized() {
    }

    /** Called when the filter is destroyed, to free its GL objects. */
    public void onDestroy() {
    }

    /** Called with the size of the picture rendered. */
    public void onOutputSizeChanged(int width, int height) {
    }

    public int getProgram() {
        return program;
    }

    /** Queues a task for the GL thread before the next draw. No GL thread runs here: the task is dropped. */
    protected void runOnDraw(Runnable runnable) {
    }

    public void setFloat(final int location, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }
}

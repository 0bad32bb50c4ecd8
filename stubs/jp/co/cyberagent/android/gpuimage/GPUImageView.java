// Stand-in for GPUImage's view (jp.co.cyberagent.android.gpuimage), an OpenGL ES surface that this
// host lacks: it shows its picture as it is, without running the filter's shaders.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** Shows a picture through a filter. */
public class GPUImageView extends FrameLayout {
    private final GPUImage gpuImage = new GPUImage();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Only CENTER_INSIDE is called, which is how this view always draws. */
    public void setScaleType(GPUImage.ScaleType scaleType) {
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    public void setImage(Bitmap image) {
        gpuImage.setImage(image);
        requestRender();
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    /** Asks for the picture to be rendered again. */
    public void requestRender() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap image = gpuImage.image;
        if (image == null || image.isRecycled()) {
            return;
        }
        float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        float width = image.getWidth() * scale, height = image.getHeight() * scale;
        rect.set((getWidth() - width) / 2f, (getHeight() - height) / 2f, (getWidth() + width) / 2f, (getHeight() + height) / 2f);
        canvas.drawBitmap(image, null, rect, paint);
    }
}

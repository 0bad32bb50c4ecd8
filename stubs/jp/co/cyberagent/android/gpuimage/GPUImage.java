// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), an OpenGL ES renderer that this host
// lacks: it holds the picture and its filter and hands the picture back without running shaders.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** The picture and the filter a GPUImageView renders. */
public class GPUImage {
    /** How the picture fits the view; CENTER_INSIDE, the one the screens use, fits it whole. */
    public enum ScaleType { CENTER_INSIDE }

    Bitmap image;
    GPUImageFilter filter;

    void setImage(Bitmap image) {
        this.image = image;
        if (filter != null && image != null) {
            filter.onOutputSizeChanged(image.getWidth(), image.getHeight());
        }
    }

    void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        setImage(image);
    }

    /** The picture with the filter applied; without shaders here, a copy of the picture. */
    public Bitmap getBitmapWithFilterApplied() {
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true);
    }
}

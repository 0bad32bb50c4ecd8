package app.adjust;

import image.gpu.android.render.core.filter.SharpenFilter;

/** The sharpness bar: from no sharpening at min to a sharpness of 4 at max. */
public class SharpnessAdjuster extends FilterAdjuster<SharpenFilter> {
    public SharpnessAdjuster(SharpenFilter filter, float min, float max) {
        super(filter, min, max);
    }

    @Override
    public void adjustPrimary(float value) {
        filter.setSharpness(range(value, 0f, 4f));
    }
}

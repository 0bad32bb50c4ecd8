package app.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** Maps the values of a screen's bars, from min to max, onto the parameters of one filter. */
public abstract class FilterAdjuster<F extends GPUImageFilter> {
    public final F filter;
    public final float min;
    public final float max;

    protected FilterAdjuster(F filter, float min, float max) {
        this.filter = filter;
        this.min = min;
        this.max = max;
    }

    /** The first bar's value. */
    public abstract void adjustPrimary(float value);

    /** The second bar's value, for filters that have one. */
    public void adjustSecondary(float value) {
    }

    /** Where value stands between min and max, carried onto start..end. */
    protected float range(float value, float start, float end) {
        return start + (end - start) * (value - min) / (max - min);
    }
}

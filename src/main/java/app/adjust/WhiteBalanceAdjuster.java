package app.adjust;

import image.gpu.android.render.core.filter.WhiteBalanceFilter;

/** The temperature bar spans 3000 K to 7000 K, neutral 5000 K in the middle; the tint bar -100..100. */
public class WhiteBalanceAdjuster extends FilterAdjuster<WhiteBalanceFilter> {
    public WhiteBalanceAdjuster(WhiteBalanceFilter filter, float min, float max) {
        super(filter, min, max);
    }

    @Override
    public void adjustPrimary(float value) {
        filter.setTemperature(range(value, 3000f, 7000f));
    }

    @Override
    public void adjustSecondary(float value) {
        filter.setTint(range(value, -100f, 100f));
    }
}

package app.adjust;

import image.gpu.android.render.core.filter.HighlightShadowFilter;

/** The highlight bar pulls the highlights down as it rises; the shadow bar lifts the shadows. */
public class HighlightShadowAdjuster extends FilterAdjuster<HighlightShadowFilter> {
    public HighlightShadowAdjuster(HighlightShadowFilter filter, float min, float max) {
        super(filter, min, max);
    }

    @Override
    public void adjustPrimary(float value) {
        filter.setHighlights(range(value, 1f, 0f));
    }

    @Override
    public void adjustSecondary(float value) {
        filter.setShadows(range(value, 0f, 1f));
    }
}

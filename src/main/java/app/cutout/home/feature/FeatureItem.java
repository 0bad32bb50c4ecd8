package app.cutout.home.feature;

import java.util.Arrays;
import java.util.List;

/**
 * A card of the home screen's feature grid: its title and cover, the functions it applies (see
 * CutoutMainActivity.onFeatureSelected; the first opens the screen, the rest set what it opens
 * with) and the one-based index of the preset those functions apply.
 */
public class FeatureItem {
    public final int title, cover, index;
    public final List<String> functions;

    public FeatureItem(int title, int cover, int index, String... functions) {
        this.title = title;
        this.cover = cover;
        this.index = index;
        this.functions = Arrays.asList(functions);
    }
}

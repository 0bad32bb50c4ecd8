package d.m.a.c.b;

import com.google.mlkit.vision.segmentation.Segmenter;

/** Stand-in for the ML Kit client factories: G is Segmentation.getClient(options). */
public class a {
    public static Segmenter G(d.m.d.b.d.c.a options) {
        return new Segmenter();
    }
}

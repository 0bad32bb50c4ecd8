package d.m.d.b.d.c;

/** Stand-in for the ML Kit SelfieSegmenterOptions, built from its Builder a_2 (a = detector mode). */
public class a {
    public final int detectorMode;

    public a(a_2 builder) {
        detectorMode = builder.a;
    }

    /** SelfieSegmenterOptions.Builder; a is the detector mode (2 = single image, 1 = stream). */
    public static class a_2 {
        public int a = 1;
    }
}

package d.m.d.b.b;

import java.util.List;

/** Stand-in for the ML Kit Face: a() is getAllContours(), in the contour types' order. */
public class a {
    private final List<b_2> contours;

    public a(List<b_2> contours) {
        this.contours = contours;
    }

    public List<b_2> a() {
        return contours;
    }
}

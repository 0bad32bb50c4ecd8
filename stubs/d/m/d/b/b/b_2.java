package d.m.d.b.b;

import android.graphics.PointF;

import java.util.List;

/** Stand-in for the ML Kit FaceContour: a is its type (FACE 1 .. RIGHT_CHEEK 15), b its points. */
public class b_2 {
    public final int a;
    public final List<PointF> b;

    public b_2(int type, List<PointF> points) {
        a = type;
        b = points;
    }
}

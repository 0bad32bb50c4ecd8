package d.m.a.c.b;

import com.google.mlkit.vision.face.FaceDetector;

/** Stand-in for the ML Kit client factory: F is FaceDetection.getClient(options). */
public class a {
    public static FaceDetector F(d.m.d.b.b.c_2 options) {
        return new FaceDetector(options);
    }
}

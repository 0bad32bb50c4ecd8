package d.m.d.b.b;

import java.util.concurrent.Executor;

/**
 * Stand-in for the ML Kit FaceDetectorOptions, built as the code builds it: landmark, contour,
 * classification and performance modes, tracking, the smallest face (a share of the image's
 * width) and an executor. The stand-in detector finds contours only and reads the smallest face.
 */
public class c_2 {
    public final float minFaceSize;

    public c_2(int landmarkMode, int contourMode, int classificationMode, int performanceMode, boolean tracking,
               float minFaceSize, Executor executor) {
        this.minFaceSize = minFaceSize;
    }
}

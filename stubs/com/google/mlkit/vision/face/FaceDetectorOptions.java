package com.google.mlkit.vision.face;

/**
 * Stand-in for the ML Kit FaceDetectorOptions, built as the code builds it: landmark, contour,
 * classification and performance modes and the smallest face (a share of the image's width). The
 * stand-in detector finds contours only and reads the smallest face.
 */
public class FaceDetectorOptions {
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int CONTOUR_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int PERFORMANCE_MODE_FAST = 1;

    public final float minFaceSize;

    private FaceDetectorOptions(Builder builder) {
        minFaceSize = builder.minFaceSize;
    }

    public static class Builder {
        private float minFaceSize = 0.1f;

        public Builder setLandmarkMode(int landmarkMode) {
            return this;
        }

        public Builder setContourMode(int contourMode) {
            return this;
        }

        public Builder setClassificationMode(int classificationMode) {
            return this;
        }

        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(this);
        }
    }
}

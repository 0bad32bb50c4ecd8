package com.google.mlkit.vision.face;

/** Stand-in for the ML Kit FaceDetection client factory. */
public class FaceDetection {
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}

package com.google.mlkit.vision.segmentation;

import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

/** Stand-in for the ML Kit Segmentation client factory. */
public class Segmentation {
    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return new Segmenter();
    }
}

/*
 * Only records the detector mode, which the stub segmenter never reads, unlike ML Kit, where the
 * mode changes processing.
 */
package com.google.mlkit.vision.segmentation.selfie;

/** Stand-in for the ML Kit SelfieSegmenterOptions, built from its Builder. */
public class SelfieSegmenterOptions {
    public static final int STREAM_MODE = 1;
    public static final int SINGLE_IMAGE_MODE = 2;

    public final int detectorMode;

    private SelfieSegmenterOptions(Builder builder) {
        detectorMode = builder.detectorMode;
    }

    public static class Builder {
        private int detectorMode = STREAM_MODE;

        public Builder setDetectorMode(int detectorMode) {
            this.detectorMode = detectorMode;
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions(this);
        }
    }
}

package com.google.mlkit.vision.segmentation;

import java.nio.ByteBuffer;

/**
 * Stand-in for the ML Kit SegmentationMask: one float a pixel, row by row, the confidence (0..1)
 * that the pixel belongs to the subject.
 */
public class SegmentationMask {
    private final ByteBuffer buffer;
    private final int width, height;

    public SegmentationMask(ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

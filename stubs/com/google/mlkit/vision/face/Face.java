package com.google.mlkit.vision.face;

import java.util.List;

/** Stand-in for the ML Kit Face: its contours, in the contour types' order. */
public class Face {
    private final List<FaceContour> contours;

    public Face(List<FaceContour> contours) {
        this.contours = contours;
    }

    public List<FaceContour> getAllContours() {
        return contours;
    }
}

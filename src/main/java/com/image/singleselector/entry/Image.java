package com.image.singleselector.entry;

/** A favourite: its file, the media store's date added (seconds) and, for a video, its length in ms. */
public class Image {
    public String path;
    public long time;
    public long duration;
}

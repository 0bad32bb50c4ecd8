package com.image.singleselector.videoclip;

/** One thumbnail of the trim strip: its picture file, the video time it shows (ms), its width (px). */
public class VideoEditInfo {
    public String path;
    public long time;
    public int width;
}

package lib.video.clip.thumb;

/** The video a thumbnail strip is taken from: its path, length and where the strip starts, in ms. */
public class VideoClipInfo {
    public String path;
    public long duration;
    public long startTime;
}

package app.common.base.save;

/** What the save dialog hands back: the format (".png" or ".jpg") and the chosen size. */
public class CutoutInfo {
    public final String format;
    public final SaveSize saveSize;
    /** The chosen size under the names other screens read. */
    public final SaveSize size, photoInfo;

    public CutoutInfo(String format, SaveSize saveSize) {
        this.format = format;
        this.saveSize = saveSize;
        this.size = saveSize;
        this.photoInfo = saveSize;
    }

    public String getExtension() {
        return format;
    }
}

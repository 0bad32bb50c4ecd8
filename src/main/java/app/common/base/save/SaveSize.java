package app.common.base.save;

/** One size the save dialog offers: its name ("Original", "Middle", "Normal") and pixel size. */
public class SaveSize {
    public final String name;
    /** The same as name, under the name some screens read. */
    public final String quality;
    public final int width;
    public final int height;

    public SaveSize(String name, int width, int height) {
        this.name = name;
        this.quality = name;
        this.width = width;
        this.height = height;
    }
}

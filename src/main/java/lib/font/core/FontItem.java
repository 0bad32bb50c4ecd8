package lib.font.core;

/** A downloadable font of the font list: where it is, its shown name and its file name. */
public class FontItem {
    public String url;
    public String name;
    public String fileName;
}

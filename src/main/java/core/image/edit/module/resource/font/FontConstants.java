package core.image.edit.module.resource.font;

/**
 * The tag and text fonts: the font list's families by position, and the font files the tools
 * keep under the app's files folder (none in this build: its fonts are the system families).
 */
public class FontConstants {
    public static String fontFolder = "/fonts";
    public static String[] fontFiles = {};
    public static final String[] fontNames = {"sans-serif", "serif", "monospace", "casual", "cursive", "sans-serif-condensed"};
}

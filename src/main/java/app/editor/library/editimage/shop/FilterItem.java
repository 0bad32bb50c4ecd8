package app.editor.library.editimage.shop;

/** One filter group of the shop: its key (also its preference), its card's texts and its state. */
public class FilterItem {
    public String group;
    public String groupClass;
    public String groupName;
    /** The number of filters in the group. */
    public int size;
    public boolean downloaded;
    public boolean downloading;
}

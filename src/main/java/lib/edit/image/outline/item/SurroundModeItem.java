package lib.edit.image.outline.item;

/** One entry of the outline screen's mode list: its position, which indexes the modes and icons. */
public class SurroundModeItem {
    public int index;

    public SurroundModeItem(int index) {
        this.index = index;
    }
}

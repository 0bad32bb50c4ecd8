package core.image.edit.module.tag;

/** The tag editor the tag panel reports to (TagStickerView.setController). */
public interface TagCallback {
    /** A tag was added or deleted. */
    void onTagsChanged();
}

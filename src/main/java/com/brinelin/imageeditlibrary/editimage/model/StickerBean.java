package com.brinelin.imageeditlibrary.editimage.model;

/** One row of the sticker store: a pack's title (type 0) or one of its stickers (type 1). */
public class StickerBean {
    public String groupName;
    public int type;
    /** 1 when the pack is shown as a tab of the editor's sticker panel. */
    public int inTab;
    public String path;
    public int premium;
}

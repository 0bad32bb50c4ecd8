package com.example.fontlibs;

import android.content.Context;
import android.widget.FrameLayout;

/** The editor's layer of text stickers, laid over the picture. */
public class FontStickerContentLayout extends FrameLayout {
    public FontStickerContentLayout(Context context) {
        super(context);
    }
}

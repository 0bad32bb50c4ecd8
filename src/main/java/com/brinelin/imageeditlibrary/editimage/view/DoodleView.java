package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The editor's in-place doodle layer; the doodle tool runs in its own screen, so it stays empty. */
public class DoodleView extends View {
    /** While set, the photo shows as it was. */
    public boolean showOriginal;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsNeedToShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
        invalidate();
    }
}

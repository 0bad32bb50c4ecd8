package lib.font.listener;

import android.view.View;

import com.example.fontlibs.FontTextColorFunctionLayout;

/** Bends the current sticker's text by the default arc, bar 150 (bend 50), as the bar does. */
public class BendingDefaultClickListener implements View.OnClickListener {
    public static final int DEFAULT_PROGRESS = 150;
    private final FontTextColorFunctionLayout layout;

    public BendingDefaultClickListener(FontTextColorFunctionLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        if (layout.currentTextSticker != null) {
            layout.bendingSeekBar.setProgress(DEFAULT_PROGRESS);
            layout.onProgressChanged(layout.bendingSeekBar, DEFAULT_PROGRESS, true);
        }
    }
}

/*
 * Applies every progress change, from the user or from code, to the current sticker at once; the
 * touch start and stop callbacks do nothing.
 */
package lib.font.listener;

import android.widget.SeekBar;

import com.example.fontlibs.FontTextColorFunctionLayout;

/** The line spacing bar (0..100): spacing progress / 10, at least 0.1. */
public class LineSpacingListener implements SeekBar.OnSeekBarChangeListener {
    private final FontTextColorFunctionLayout layout;

    public LineSpacingListener(FontTextColorFunctionLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (layout.currentTextSticker != null) {
            // Progress 0 would give spacing 0, so it is raised to 0.1, the same value progress 1
            // gives; 25 gives 2.5 and 100 gives 10.
            layout.currentTextSticker.setLineSpacing(progress == 0 ? 0.1f : progress / 10f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

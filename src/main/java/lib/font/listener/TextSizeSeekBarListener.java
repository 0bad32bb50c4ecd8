/*
 * Sets the current sticker's size and the layout's percent label on every progress change; each of
 * the two is skipped on its own while it is null.
 */
package lib.font.listener;

import android.widget.SeekBar;

import com.example.fontlibs.FontTextColorFunctionLayout;

/** The size bar (0..40): text size progress + 1, the label in percent of the bar. */
public class TextSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final FontTextColorFunctionLayout layout;

    public TextSizeSeekBarListener(FontTextColorFunctionLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (layout.currentTextSticker != null) {
            // Adding 1 keeps the size above zero: progress 0 gives 1, and 40 gives 41.
            layout.currentTextSticker.setTextSize(progress + 1);
        }
        if (layout.textSizePercent != null) {
            // The label updates even with no sticker: 40 × 2.5 rounds to 100%, and 13 gives 32.5,
            // which rounds to 33%.
            layout.textSizePercent.setText(Math.round(progress * 2.5f) + "%");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

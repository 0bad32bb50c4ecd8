/*
 * Passes the letter-spacing bar to the current sticker as progress / 10, so progress 3 gives
 * spacing 0.3. Changes are ignored while no sticker is current, and the touch start and stop
 * callbacks do nothing.
 */
package lib.font.listener;

import android.widget.SeekBar;

import com.example.fontlibs.FontTextColorFunctionLayout;

/** The letter spacing bar (0..10): spacing 0 to 1.0 em. */
public class CharSpacingSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final FontTextColorFunctionLayout layout;

    public CharSpacingSeekBarListener(FontTextColorFunctionLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (layout.currentTextSticker != null) {
            layout.currentTextSticker.setCharSpacing(progress / 10f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

/*
 * Flips the current sticker's strikeThru flag on each click and hands the new value to
 * FormatItems.mark with the clicked view; with no current sticker nothing happens.
 */
package lib.font.listener;

import android.view.View;

import com.example.fontlibs.FontTextColorFunctionLayout;
import com.example.fontlibs.FontTextSticker;

/** Turns the current sticker's strike-through on or off. */
public class StrikethruClickListener implements View.OnClickListener {
    private final FontTextColorFunctionLayout layout;

    public StrikethruClickListener(FontTextColorFunctionLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        FontTextSticker sticker = layout.currentTextSticker;
        if (sticker != null) {
            sticker.setStrikeThru(!sticker.strikeThru);
            // The field is read after the setter, so the mark follows the sticker's state.
            FormatItems.mark(view, sticker.strikeThru);
        }
    }
}

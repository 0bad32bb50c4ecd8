/*
 * Flips the current sticker's underLine flag on each click and hands the new value to
 * FormatItems.mark with the clicked view; a click with no current sticker is ignored.
 */
package lib.font.listener;

import android.view.View;

import com.example.fontlibs.FontTextColorFunctionLayout;
import com.example.fontlibs.FontTextSticker;

/** Turns the current sticker's underline on or off. */
public class UnderlineClickListener implements View.OnClickListener {
    private final FontTextColorFunctionLayout layout;

    public UnderlineClickListener(FontTextColorFunctionLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        FontTextSticker sticker = layout.currentTextSticker;
        if (sticker != null) {
            sticker.setUnderLine(!sticker.underLine);
            // The flag is read after the setter, so the mark shows the state just set.
            FormatItems.mark(view, sticker.underLine);
        }
    }
}

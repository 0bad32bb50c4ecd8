/*
 * Flips the current sticker's bold flag and repaints the clicked view through FormatItems.mark.
 * When no sticker is current, the click is ignored.
 */
package lib.font.listener;

import android.view.View;

import com.example.fontlibs.FontTextColorFunctionLayout;
import com.example.fontlibs.FontTextSticker;

/** Turns the current sticker's bold on or off. */
public class BoldClickListener implements View.OnClickListener {
    private final FontTextColorFunctionLayout layout;

    public BoldClickListener(FontTextColorFunctionLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        FontTextSticker sticker = layout.currentTextSticker;
        if (sticker != null) {
            sticker.setBold(!sticker.bold);
            // sticker.bold is read after setBold, so the highlight shows the value the sticker
            // holds now.
            FormatItems.mark(view, sticker.bold);
        }
    }
}

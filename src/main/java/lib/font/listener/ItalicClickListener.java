/*
 * Reads the layout's current sticker at each click, so it acts on whichever sticker is current
 * then; with none current, the click does nothing.
 */
package lib.font.listener;

import android.view.View;

import com.example.fontlibs.FontTextColorFunctionLayout;
import com.example.fontlibs.FontTextSticker;

/** Turns the current sticker's italic (a -0.25 skew) on or off. */
public class ItalicClickListener implements View.OnClickListener {
    private final FontTextColorFunctionLayout layout;

    public ItalicClickListener(FontTextColorFunctionLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        FontTextSticker sticker = layout.currentTextSticker;
        if (sticker != null) {
            // Any nonzero skew counts as italic, so a click resets it to 0 rather than applying
            // -0.25 again.
            sticker.setSkewX(sticker.getSkewX() == 0 ? -0.25f : 0f);
            // The skew is read back after the set, so the mark matches what the sticker now holds.
            FormatItems.mark(view, sticker.getSkewX() != 0);
        }
    }
}

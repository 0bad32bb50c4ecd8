/*
 * Straightens the current sticker's text. Bar progress 100 is passed to the layout's own
 * onProgressChanged with fromUser true, so the bend is applied as if the bar had been moved. The
 * vertical offset bar and the sticker's offset are both set to 0. The none option gets the
 * selected background, and the default option's background is cleared. With no current sticker the
 * click does nothing.
 */
package lib.font.listener;

import android.view.View;

import com.example.fontlibs.FontTextColorFunctionLayout;
import com.lorlalin.background.editor.R;

/** Straightens the current sticker's text: no bend, no offsets, the none option lit. */
public class BendingNoneClickListener implements View.OnClickListener {
    private final FontTextColorFunctionLayout layout;

    public BendingNoneClickListener(FontTextColorFunctionLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        if (layout.currentTextSticker != null) {
            layout.bendingSeekBar.setProgress(100);
            layout.onProgressChanged(layout.bendingSeekBar, 100, true);
            // The bar and the sticker are set separately here, so both the control and the text
            // show an offset of 0.
            layout.bendingOffsetYSeekBar.setProgress(0);
            layout.currentTextSticker.setBendingOffsetYValue(0);
            layout.bendingNoneSelView.setBackgroundResource(R.drawable.font_bending_item_sel);
            layout.bendingDefaultSelView.setBackgroundResource(0);
        }
    }
}

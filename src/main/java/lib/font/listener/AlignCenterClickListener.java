/*
 * A click on the center-alignment icon passes ALIGN_CENTER to FormatItems.align, which sets the
 * current sticker's alignment and updates all three icons. When no sticker is current, nothing
 * changes.
 */
package lib.font.listener;

import android.text.Layout;
import android.view.View;

import com.example.fontlibs.FontTextColorFunctionLayout;

/** Aligns the current sticker's text to the center. */
public class AlignCenterClickListener implements View.OnClickListener {
    private final FontTextColorFunctionLayout layout;

    public AlignCenterClickListener(FontTextColorFunctionLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        FormatItems.align(layout, Layout.Alignment.ALIGN_CENTER);
    }
}

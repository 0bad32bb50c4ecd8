/*
 * Shared helpers for the text format panel. mark paints a toggle view as selected or unselected.
 * align applies an alignment to the current sticker and lights the matching icon among left,
 * center and right.
 */
package lib.font.listener;

import android.text.Layout;
import android.view.View;

import com.example.fontlibs.FontTextColorFunctionLayout;
import com.lorlalin.background.editor.R;

import app.base.common.AppUtils;

/** Shows the state of the format panel's style toggles and alignment icons. */
public class FormatItems {
    /**
     * The unselected background is the same for every app variant. The selected background depends
     * on whether the view's package name identifies the poster app.
     */
    public static void mark(View item, boolean on) {
        if (!on) {
            item.setBackgroundResource(R.drawable.font_shape_text_bold_unselected);
        } else if (AppUtils.isPosterApp(item.getContext().getPackageName())) {
            item.setBackgroundResource(R.drawable.font_poster_shape_text_bold_selected);
        } else {
            item.setBackgroundResource(R.drawable.font_shape_text_bold_selected);
        }
    }

    /** Aligns the current sticker's text and lights the matching icon. */
    public static void align(FontTextColorFunctionLayout layout, Layout.Alignment alignment) {
        // When no sticker is current, neither the sticker nor the icons change.
        if (layout.currentTextSticker == null) {
            return;
        }
        layout.currentTextSticker.setAlignment(alignment);
        // Each icon is compared with the chosen alignment, so the icon that matches it gets its
        // selected image and the other two are reset.
        layout.alignLeftView.setImageResource(alignment == Layout.Alignment.ALIGN_NORMAL ? R.drawable.font_ic_align_left_selected : R.drawable.font_ic_align_left);
        layout.alignCenterView.setImageResource(alignment == Layout.Alignment.ALIGN_CENTER ? R.drawable.font_ic_align_center_selected : R.drawable.font_ic_align_center);
        layout.alignRightView.setImageResource(alignment == Layout.Alignment.ALIGN_OPPOSITE ? R.drawable.font_ic_align_right_selected : R.drawable.font_ic_align_right);
    }
}

package core.image.edit.module.resource.font;

import android.content.Context;
import android.graphics.Typeface;

/** The typeface of the font list's entry at index. */
public class FontUtils {
    public static Typeface getTypeface(Context context, int index) {
        return Typeface.create(FontConstants.fontNames[index], Typeface.NORMAL);
    }
}

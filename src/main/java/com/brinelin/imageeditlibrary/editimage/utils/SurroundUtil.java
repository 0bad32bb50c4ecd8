package com.brinelin.imageeditlibrary.editimage.utils;

import com.lorlalin.background.editor.R;

/** The outline screen's modes, in the order its mode list shows them, with their icons. */
public class SurroundUtil {
    /**
     * COLOR draws a tinted copy of the cut-out behind it; LIGHT to PHOTO_FRAME stroke or fill a
     * path around it; CONTINUE restyles the current one with a new colour or width.
     */
    public enum SurroundMode {
        COLOR_OUTLINE_MODE, LIGHT_OUTLINE_MODE, PAPER_CUT_OUTLINE_MODE, ORIGINAL_OUTLINE_MODE,
        DASH_OUTLINE_MODE, PHOTO_FRAME_OUTLINE_MODE, CONTINUE_OUTLINE_MODE
    }

    public static SurroundMode[] modes = {SurroundMode.ORIGINAL_OUTLINE_MODE, SurroundMode.PAPER_CUT_OUTLINE_MODE,
            SurroundMode.DASH_OUTLINE_MODE, SurroundMode.LIGHT_OUTLINE_MODE, SurroundMode.PHOTO_FRAME_OUTLINE_MODE,
            SurroundMode.COLOR_OUTLINE_MODE};

    public static int[] modeIcons = {R.drawable.outline_mode_none, R.drawable.outline_mode_paper_cut,
            R.drawable.outline_mode_dash, R.drawable.outline_mode_glow, R.drawable.outline_mode_frame,
            R.drawable.outline_mode_color};
}

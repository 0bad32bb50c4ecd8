package com.brinelin.imageeditlibrary.editimage.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lorlalin.background.editor.R;

import app.base.common.util.DimenUtils;

/**
 * A line of text on the text layer, in a colour and a font, framed while it is selected. It stays
 * when the text tool is left only once it is committed (applied).
 */
public class TextPiece extends FrameLayout {
    public final EditText editText;
    public boolean isCommitted;
    public String textFont = "";

    public TextPiece(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setFocusable(false);
        editText.setTextColor(Color.WHITE);
        editText.setTextSize(30);
        editText.setHint(R.string.input_hint);
        editText.setGravity(Gravity.CENTER);
        int padding = DimenUtils.dp2px(6.0F);
        setPadding(padding, padding, padding, padding);
        addView(editText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return editText.getText().toString();
    }

    public int getTextColor() {
        return editText.getCurrentTextColor();
    }

    public String getTextFont() {
        return textFont;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        GradientDrawable frame = null;
        if (selected) {
            frame = new GradientDrawable();
            frame.setStroke(DimenUtils.dp2px(1.0F), 0xFFF7B935);
        }
        setBackground(frame);
    }
}

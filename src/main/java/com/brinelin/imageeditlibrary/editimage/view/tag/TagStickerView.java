package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import core.image.edit.module.tag.TagCallback;

/**
 * The tag layer over the photo; its children are Tags. One tag at a time is selected (focusedTag),
 * and the tag editor's text, colour and font go to its text (activeView) while it is edited.
 */
public class TagStickerView extends FrameLayout {
    public Context context;
    /** The tag editor this panel reports to. */
    public TagCallback hostView;
    public TextView activeView;
    public Tag focusedTag;
    public EditText editText;
    public boolean editing;
    public int tagCount;
    /** The size of a new tag, measured from its background once. */
    public int tagWidth, tagHeight;
    public TagTouchCallback tagTouchCallback;

    public TagStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setController(TagCallback controller) {
        hostView = controller;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void selectTag(Tag tag) {
        clearSelection();
        focusedTag = tag;
        activeView = tag.inputView;
        tag.setSelected(true);
        editing = true;
    }

    public void clearSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }

    public void finishEditing() {
        editing = false;
        activeView = null;
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    public void refreshTags() {
        refresh();
    }

    public void setTagText(String text) {
        if (activeView != null) {
            activeView.setText(text);
        }
    }

    public void setTagTextColor(int color) {
        if (activeView != null) {
            activeView.setTextColor(color);
        }
    }

    /** A font family by name, such as "serif". */
    public void setTagFont(String name) {
        setTextTypeface(Typeface.create(name, Typeface.NORMAL));
    }

    public void setTextTypeface(Typeface typeface) {
        if (activeView != null) {
            activeView.setTypeface(typeface);
        }
    }

    /** What a touch on a tag does: select it and put its text in the editor's input, or delete it. */
    public class TagTouchCallback {
        public void onSelect(Tag tag) {
            if (focusedTag != tag || !editing) {
                selectTag(tag);
                if (editText != null) {
                    editText.setText(tag.inputView.getText());
                }
            }
        }

        public void onDelete(Tag tag) {
            removeView(tag);
            tagCount--;
            if (focusedTag == tag) {
                focusedTag = null;
                finishEditing();
            }
            if (hostView != null) {
                hostView.onTagsChanged();
            }
        }
    }
}

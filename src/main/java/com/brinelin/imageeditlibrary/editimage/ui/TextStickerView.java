/*
 * Hosts TextPiece children and routes touches. onTouchEvent hit-tests the pieces top-down, drags
 * the touched one by translation, and on a tap selects it and calls back into addTextFragment. The
 * setText, colour and font setters act on currentTextPiece, which select keeps in step with each
 * child's selected frame. A tap needs addTextFragment set first, and the context must be an
 * EditImageActivity.
 */
package com.brinelin.imageeditlibrary.editimage.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/**
 * The text layer over the photo: its pieces (TextPiece) move under a finger, and the text tool
 * (AddTextFragment, page 5) writes into the selected one. In the main menu a tap on the layer opens
 * the text tool, on a piece to edit it; in the text tool a tap beside the pieces ends the
 * selection, so that the next text typed makes a new piece.
 */
public class TextStickerView extends FrameLayout {
    public EditText editText;
    public AddTextFragment addTextFragment;
    public TextPiece currentTextPiece;
    /**
     * Raised once for each piece setText creates.
     */
    public int pieceCount;
    public boolean deleteEnabled, isInputShowing;
    /**
     * Piece found under ACTION_DOWN, or null when the finger fell on empty layer; the tap selects
     * it.
     */
    private TextPiece touched;
    private float lastX, lastY;
    /**
     * Set by any drag step or a second finger, so ACTION_UP treats the gesture as a drag, not a
     * tap.
     */
    private boolean moved;

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setAddTextFragment(AddTextFragment addTextFragment) {
        this.addTextFragment = addTextFragment;
    }

    public TextPiece getCurrentTextPiece() {
        return currentTextPiece;
    }

    /** The selected piece shows the text; with none selected, text makes a new piece in the middle. */
    public void setText(String text) {
        // With nothing selected, empty text creates no piece, so clearing the input after a tap on
        // empty layer leaves no blank piece behind.
        if (currentTextPiece == null) {
            if (text.isEmpty()) {
                return;
            }
            TextPiece piece = new TextPiece(getContext());
            addView(piece, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            pieceCount++;
            // Makes the new piece current so the line below writes into it.
            select(piece);
        }
        currentTextPiece.editText.setText(text);
    }

    public void setTextColor(int color) {
        if (currentTextPiece != null) {
            currentTextPiece.editText.setTextColor(color);
        }
    }

    public void setTextFont(String family) {
        if (currentTextPiece != null) {
            // Kept so getTextFont reports the family last chosen here.
            currentTextPiece.textFont = family;
            currentTextPiece.editText.setTypeface(Typeface.create(family, Typeface.NORMAL));
        }
    }

    public void setTextTypeface(Typeface typeface) {
        if (currentTextPiece != null) {
            // Leaves textFont as it was, so getTextFont still gives the earlier family.
            currentTextPiece.editText.setTypeface(typeface);
        }
    }

    public void select(TextPiece piece) {
        currentTextPiece = piece;
        // Every child gets its selected state, so only the chosen piece shows a frame; null clears
        // them all.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == piece);
        }
    }

    public void clearSelection() {
        select(null);
    }

    public void reset() {
        clearSelection();
        hideInput();
    }

    public void cancelDelete() {
        deleteEnabled = false;
    }

    public void hideInput() {
        if (editText != null) {
            // The keyboard is hidden through the input field's window token.
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        isInputShowing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int mode = ((EditImageActivity) getContext()).currentMode;
        // Outside the main menu (0) and the text tool, false lets touches reach the views below.
        if (mode != 0 && mode != AddTextFragment.INDEX) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = null;
                Rect hit = new Rect();
                // Walks from the last child, which draws on top, and stops at the first hit, so of
                // two overlapping pieces the later one wins; getHitRect follows the translation,
                // so a dragged piece is hit where it shows.
                for (int i = getChildCount() - 1; i >= 0 && touched == null; i--) {
                    getChildAt(i).getHitRect(hit);
                    if (hit.contains((int) x, (int) y)) {
                        touched = (TextPiece) getChildAt(i);
                    }
                }
                lastX = x;
                lastY = y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touched != null) {
                    // Adds the step since the last event: a finger going from x 100 to 130 moves
                    // the piece 30 px right.
                    touched.setTranslationX(touched.getTranslationX() + x - lastX);
                    touched.setTranslationY(touched.getTranslationY() + y - lastY);
                    moved = true;
                }
                // Updated even with no piece touched, so each delta stays relative to the previous
                // event.
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger makes the gesture no tap.
                moved = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // Main menu opens the text tool; in the text tool a hit piece is loaded for
                    // editing, and a tap on empty layer empties the input.
                    select(touched);
                    if (mode == 0) {
                        addTextFragment.enterTextMode();
                    } else if (touched != null) {
                        addTextFragment.loadSelectedPiece();
                    } else if (editText != null) {
                        editText.setText("");
                    }
                }
                return true;
        }
        // Any other action is consumed as well.
        return true;
    }
}

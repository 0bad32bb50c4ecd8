/*
 * Runs the text-sticker tool. Each edit to an EditText is trimmed and pushed into the text layer,
 * and the color and font pickers style that layer. onActivityCreated wires everything once,
 * guarded by firstLoad, and takes the text layer from activity.textStickerPanel. enterTextMode
 * moves sticker items and tags up by 25dp and loads the selected piece into the input. resetState
 * hides the keyboard and panels, removes pieces that were not committed, and moves the stickers
 * and tags back down by the same 25dp. The helper listeners receive this fragment and call back
 * into it, and the back button ends in resetState.
 */
package com.brinelin.imageeditlibrary.editimage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorListAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.DoodleColorListAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.FontListAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.BaseEditFragment;
import com.brinelin.imageeditlibrary.editimage.view.CurrentColorView;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;

import app.base.common.util.DimenUtils;
import app.editor.image.edit.text.ClearTextClickListener;
import app.editor.image.edit.text.EditTextKeyListener;
import app.editor.image.edit.text.PanelTouchListener;
import core.image.edit.module.resource.font.FontUtils;
import app.editor.image.edit.sticker.StickerItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 添加文字贴图
 */
public class AddTextFragment extends BaseEditFragment implements TextWatcher,
        DoodleColorListAdapter.OnColorSelectedListener, FontListAdapter.OnFontSelectedListener {

    public static final String TAG = AddTextFragment.class.getName();
    /**
     * Used both as the activity's currentMode value and as the bottom gallery page for this tool.
     */
    public static final int INDEX = 5;
    public ImageView colorButton;
    public View rootView;
    public View backButton;
    public TextStickerView textSticker;
    public EditText textInput;
    /**
     * Guards the wiring in onActivityCreated so that listeners are added once; adding the
     * TextWatcher twice would run afterTextChanged twice for each edit.
     */
    public boolean firstLoad = true;
    public LinearLayout colorPanel;
    /**
     * Holds the color last chosen in onColorSelected; it starts as white.
     */
    public int textColor = Color.WHITE; // 默认为白色
    public ImageView colorDismissButton;
    public CurrentColorView currentColorView;
    public RecyclerView colorRecyclerView;
    public ColorListAdapter colorAdapter;

    public LinearLayout fontPanel;
    public ImageView fontDismissButton;
    public RecyclerView fontRecyclerView;
    public FontListAdapter fontAdapter;
    public ImageView fontButton;
    /**
     * Obtained in onCreateView and read by hideKeyboard.
     */
    public InputMethodManager imm;

    public ImageView clearButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needs getActivity() to be non-null when the view is created.
        if (imm == null) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_add_text, null);
        }
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        if (firstLoad) {
            textSticker = activity.textStickerPanel;

            backButton = rootView.findViewById(R.id.back_to_main);
            textInput = rootView.findViewById(R.id.text_input);
            colorButton = rootView.findViewById(R.id.text_color);

            backButton.setOnClickListener(new BackClickListener());
            colorButton.setOnClickListener(new ColorPanelOpenListener());
            textInput.addTextChangedListener(this);
            textInput.setOnKeyListener(new EditTextKeyListener(this));
            textSticker.setEditText(textInput);

            colorPanel = rootView.findViewById(R.id.colorlist_layout);
            fontPanel = rootView.findViewById(R.id.fontlist_layout);
            colorDismissButton = rootView.findViewById(R.id.dismiss_colorlist);
            colorDismissButton.setOnClickListener(new ColorPanelCloseListener());
            fontDismissButton = rootView.findViewById(R.id.dismiss_fontlist);
            fontDismissButton.setOnClickListener(new FontPanelCloseListener());
            currentColorView = rootView.findViewById(R.id.current_color);

            fontButton = rootView.findViewById(R.id.text_font);
            fontButton.setOnClickListener(new FontPanelOpenListener());

            colorRecyclerView = rootView.findViewById(R.id.paint_color_list);
            fontRecyclerView = rootView.findViewById(R.id.paint_font_list);

            colorRecyclerView.setHasFixedSize(false);
            LinearLayoutManager colorLayoutManager = new LinearLayoutManager(activity);
            colorLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            colorRecyclerView.setLayoutManager(colorLayoutManager);
            // Each adapter is created only if absent and receives this fragment as its listener,
            // so picks arrive in onColorSelected and onFontSelected.
            if (colorAdapter == null) {
                colorAdapter = new ColorListAdapter(getContext(), this);
            }
            colorRecyclerView.setAdapter(colorAdapter);

            fontRecyclerView.setHasFixedSize(false);
            LinearLayoutManager fontLayoutManager = new LinearLayoutManager(activity);
            fontLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            fontRecyclerView.setLayoutManager(fontLayoutManager);
            if (fontAdapter == null) {
                fontAdapter = new FontListAdapter(getContext(), this);
            }
            fontAdapter.activity = getActivity();
            fontRecyclerView.setAdapter(fontAdapter);
            clearButton = rootView.findViewById(R.id.text_clear);
            clearButton.setOnClickListener(new ClearTextClickListener(this));

            // With the panel set not clickable, its touches are handled by PanelTouchListener.
            colorPanel.setClickable(false);
            colorPanel.setOnTouchListener(new PanelTouchListener(this));
            firstLoad = false;
        }
    }

    /**
     * Opens the text tool over the text layer (the layer does, on a tap in the main menu): stickers
     * and tags move up the 25dp that resetState moves them down, and a selected piece comes into
     * the input, else the input starts empty.
     */
    public void enterTextMode() {
        editActivity.currentMode = INDEX;
        editActivity.bottomGallery.setCurrentItem(INDEX);
        LinkedHashMap<Integer, StickerItem> addItemBank = editActivity.stickerPanel.getBank();
        for (Integer index : addItemBank.keySet()) {
            addItemBank.get(index).translate(0, -DimenUtils.dpToPx(25));
        }
        // Tags are moved through topMargin in their layout params, so requestLayout is needed to
        // apply the change, while sticker items are drawn by their panel and need only invalidate.
        for (int i = 0; i < editActivity.tagStickerPanel.getChildCount(); i++) {
            ((FrameLayout.LayoutParams) editActivity.tagStickerPanel.getChildAt(i).getLayoutParams()).topMargin -= DimenUtils.dpToPx(25);
        }
        editActivity.stickerPanel.invalidate();
        editActivity.tagStickerPanel.requestLayout();
        // setPackage limits delivery of this broadcast to receivers in this app's own package;
        // btn_name carries the tool's label.
        editActivity.sendBroadcast(new Intent("receiver_btn_click").putExtra("btn_name", editActivity.getString(R.string.text)).setPackage(editActivity.getPackageName()));
        if (textSticker.getCurrentTextPiece() == null) {
            textInput.setText("");
        } else {
            loadSelectedPiece();
        }
    }

    /**
     * 还原文字贴图状态
     */
    public void resetState() {
        // Leaves text mode and drops the selection and any pending delete. Pieces not committed
        // are removed, and pieceCount goes down by the number removed.
        hideKeyboard();
        textSticker.reset();

        // 清除当前文字图层
        textSticker.currentTextPiece = null;

        // 删除图层状态不为完成状态时，需取消时，开启后取消
        if (textSticker.deleteEnabled) {
            textSticker.cancelDelete();
        }

        // 删除非完成状态的图层
        ArrayList<TextPiece> unfinishedPieces = new ArrayList<>();
        // Pieces are collected first and removed afterwards, because removing inside the index
        // loop would skip a child. Example: with uncommitted A and B, removing A at i = 0 moves B
        // to index 0, and i = 1 then misses it. Every child is cast to TextPiece.
        int childCount = textSticker.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextPiece piece = (TextPiece) textSticker.getChildAt(i);
            if (!piece.isCommitted) {
                unfinishedPieces.add(piece);
            }
        }
        for (int i = 0; i < unfinishedPieces.size(); i++) {
            textSticker.removeView(unfinishedPieces.get(i));
        }
        textSticker.pieceCount -= unfinishedPieces.size();

        activity.currentMode = 0;
        activity.bottomGallery.setCurrentItem(0);
        activity.bottomBtnLayout.setVisibility(View.GONE);
        activity.currentEditName.setText("");
        fontPanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.GONE);
        activity.commitButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        activity.compareButton.setVisibility(View.GONE);
        // Turns off zooming on the main image when the tool closes.
        activity.mainImage.setScaleEnabled(false);

        // 下移贴图和下授标签
        try {
            LinkedHashMap<Integer, StickerItem> addItemBank = activity.stickerPanel.getBank();
            if (addItemBank.size() > 0) {
                for (Integer index : addItemBank.keySet()) {
                    addItemBank.get(index).translate(0, DimenUtils.dpToPx(25));
                }
                activity.stickerPanel.requestLayout();
                activity.stickerPanel.invalidate();
            }
            if (activity.tagStickerPanel.getChildCount() > 0) {
                for (int i = 0; i < activity.tagStickerPanel.getChildCount(); i++) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((Tag) activity.tagStickerPanel.getChildAt(i)).getLayoutParams();
                    lp.topMargin += DimenUtils.dpToPx(25);
                }
                activity.tagStickerPanel.requestLayout();
                activity.tagStickerPanel.invalidate();
            }
        } catch (Exception e) {
        }
    }

    public final class FontPanelCloseListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            fontPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early when the fragment is detached or no view has focus, because the window token
     * comes from the focused view. HIDE_NOT_ALWAYS hides the keyboard unless it was shown with
     * SHOW_FORCED.
     */
    public void hideKeyboard() {
        if (getActivity() == null
                || getActivity().getCurrentFocus() == null) {
            return;
        }
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: "  hi " becomes "hi" and shows the clear button, while text made only of spaces
        // becomes "" and hides it. The commit button is shown in both cases.
        String curString = s.toString().trim();//去除当前EditText头尾空白

        textSticker.setText(curString);
        if (curString != null && curString.length() > 0) {
            activity.commitButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        }
        if (curString != null && curString.length() == 0) {
            activity.commitButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
        }
        // The compare view is hidden on every edit.
        activity.compareView.setVisibility(View.GONE);
    }

    @Override
    public void onColorSelected(int colorPos, int color) {
        // Updates the swatch, stores the color and applies it to the text layer.
        currentColorView.setCurrentColor(color);
        currentColorView.postInvalidate();
        textColor = color;
        textSticker.setTextColor(color);
    }

    @Override
    public void onColorItemClick(int colorId) {

    }

    @Override
    public void onFontSelected(int pos, String font) {
        // Positions 0 and 1 apply the font by its name string; any higher position loads a
        // typeface from FontUtils by that position, so pos 3 loads typeface 3.
        if (pos < 2) {
            textSticker.setTextFont(font);
        } else {
            if (textSticker != null) {
                textSticker.setTextTypeface(FontUtils.getTypeface(
                        getContext().getApplicationContext(), pos));
            }
        }
    }

    @Override
    public void onFontIndexSelected(int fontId) {
        // Loads the typeface directly by font id.
        if (textSticker != null) {
            textSticker.setTextTypeface(FontUtils.getTypeface(
                    getContext().getApplicationContext(), fontId));
        }
    }

    public final class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            resetState();

        }

    }

    /**
     * Copies the current piece's text, color and font into the input and both pickers, and does
     * nothing when no piece is selected.
     */
    public void loadSelectedPiece() {
        TextPiece curTextPiece = textSticker.getCurrentTextPiece();
        if (curTextPiece == null) return;
        String curTextString = curTextPiece.getText();
        int curTextColor = curTextPiece.getTextColor();
        String curTextFont = curTextPiece.getTextFont();
        if (textInput != null) {
            if (curTextString != null) {
                // setText fires afterTextChanged, which pushes the trimmed text back into the text
                // layer.
                textInput.setText(curTextString);
                // The cursor goes to the trimmed length, so "hi  " puts it at 2, before the
                // trailing spaces.
                textInput.setSelection(curTextString.trim().length());
            }
        }
        colorAdapter.setSelectedColor(curTextColor);
        // setSelectedColor must run first, because it updates the selectedPosition that this
        // scroll reads; the font list at 591–592 follows the same order.
        colorRecyclerView.getLayoutManager().scrollToPosition(colorAdapter.selectedPosition);
        currentColorView.setCurrentColor(curTextColor);
        currentColorView.postInvalidate();

        fontAdapter.setSelectedFont(curTextFont);
        fontRecyclerView.getLayoutManager().scrollToPosition(fontAdapter.selectedPosition);
    }

    public final class ColorPanelOpenListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            colorPanel.setVisibility(View.VISIBLE);
        }
    }


    public final class ColorPanelCloseListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            colorPanel.setVisibility(View.GONE);
        }
    }

    public final class FontPanelOpenListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            fontPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * A text-editing panel that inflates and caches its layout, acts as text, colour and font
 * listener, and cancels its render task when destroyed. Its callbacks either do nothing or throw,
 * so nothing here applies text, colour or font.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lorlalin.background.editor.R;
import com.brinelin.imageeditlibrary.editimage.adapter.DoodleColorListAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.FontListAdapter;

import core.image.edit.module.text.BaseTextTask;

public class AddTextFragment extends BaseEditFragment implements TextWatcher,
        DoodleColorListAdapter.ColorListener, FontListAdapter.FontListener {

    public View rootView;
    public InputMethodManager inputMethodManager;
    public TextRenderTask renderTask;
    public int selectedPosition = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The input manager and root view are fetched once and reused on later calls; unlike
        // AddTagFragment, this does not call the superclass onCreateView.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getContext().getSystemService(getContext()
                    .INPUT_METHOD_SERVICE);
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_add_text, null);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a task that exists and is not already cancelled gets cancel(true).
        if (renderTask != null && !renderTask.isCancelled()) {
            renderTask.cancel(true);
        }
    }

    @Override
    public void onColorListChanged(int color) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        editable.toString().trim();
        // not supported here; always throws a NullPointerException
        throw null;
    }

    @Override
    public void onColorSelected(int colorPosition, int color) {
        // not supported here; always throws a NullPointerException
        throw null;
    }

    @Override
    public void onFontSelected(int fontPosition, String fontName) {
        // Positions 2 and up return without any effect.
        if (fontPosition < 2) {
            // not supported here; always throws a NullPointerException
            throw null;
        }
    }

    @Override
    public void applyFontByIndex(int fontIndex) {
    }

    /**
     * Adds no members to BaseTextTask; renderTask holds an instance of it so that onDestroy can
     * cancel it.
     */
    public final class TextRenderTask extends BaseTextTask {
    }

}

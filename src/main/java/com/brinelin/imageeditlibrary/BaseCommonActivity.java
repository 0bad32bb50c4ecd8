package com.brinelin.imageeditlibrary;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.imagezoom.ImageViewTouch;

/**
 * The editing screens' base: the picture being edited, its untouched original and the copy being
 * saved, the open tool's mode (0 for none), and the views that every editing screen has.
 */
public abstract class BaseCommonActivity extends AppCompatActivity {
    public ImageViewTouch mainImage;
    public Bitmap currentBitmap, originalBitmap, saveBitmap;
    public int currentMode;
    public View originButton, compareView, workPlace, divider, cutBgSaveButton, bottomButtonLayout, bannerLayout;
    public ImageView exitButton, commitButton, undoButton, redoButton, resetButton;
    public TextView saveButton, editNameText;
    /** The value texts shown over the picture while a tool's bar moves. */
    public TextView filterAlphaText, smootherAlphaText, brightAlphaText, toneAlphaText, faceliftAlphaText, enlargerAlphaText;

    /** A tool's result becomes the picture being edited. */
    public void setResultBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    /** The editor's name for it. */
    public void replaceBitmap(Bitmap bitmap) {
        setResultBitmap(bitmap);
    }
}

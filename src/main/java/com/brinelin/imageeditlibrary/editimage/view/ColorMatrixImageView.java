package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The colour-adjust preview: its picture drawn through the adjust page's colour matrix. */
public class ColorMatrixImageView extends AppCompatImageView {
    public ColorMatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Null shows the picture unchanged. */
    public void setColorMatrixColorFilter(ColorMatrixColorFilter filter) {
        setColorFilter(filter);
    }
}

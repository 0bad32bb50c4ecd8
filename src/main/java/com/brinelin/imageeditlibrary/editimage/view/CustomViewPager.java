package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;

/** The editor's tool pager: the menu and the tools turn its pages, a finger does not. */
public class CustomViewPager extends image.beauty.com.imagebeauty.view.CustomViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

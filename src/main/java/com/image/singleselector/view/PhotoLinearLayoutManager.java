package com.image.singleselector.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The layout manager of the saved-works viewer's pages. */
public class PhotoLinearLayoutManager extends LinearLayoutManager {
    public PhotoLinearLayoutManager(Context context) {
        super(context);
    }
}

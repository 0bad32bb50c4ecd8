package com.base.common.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The home screen's scroller: the header content and the feature grid below it scroll as one
 * page, the grid laid out whole and handing its scrolling to this view.
 */
public class HomeNestedScrollerView extends NestedScrollView {
    public RelativeLayout contentView;
    public RecyclerView recyclerView;

    public HomeNestedScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentView(RelativeLayout contentView) {
        this.contentView = contentView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setNestedScrollingEnabled(false);
    }
}

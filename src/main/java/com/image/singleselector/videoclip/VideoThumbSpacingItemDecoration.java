package com.image.singleselector.videoclip;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Space before the first thumbnail and after the last, in px, so the strip lines up with the handles. */
public class VideoThumbSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int startSpace;
    public int endSpace;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = position == 0 ? startSpace : 0;
        outRect.right = position == state.getItemCount() - 1 ? endSpace : 0;
    }
}

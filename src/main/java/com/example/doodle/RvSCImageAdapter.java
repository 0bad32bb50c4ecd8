package com.example.doodle;

import android.view.View;
import android.widget.ImageView;

import com.lorlalin.background.editor.R;

import java.util.List;

/** The doodle screen's stamp strip: one thumbnail a stamp brush; the chosen one on the accent colour. */
public class RvSCImageAdapter extends RvColorBtnAdapter {
    public RvSCImageAdapter(MappingActivity activity, List<Integer> thumbnails) {
        super(activity, thumbnails);
    }

    @Override
    public View createItemView() {
        return new ImageView(activity);
    }

    @Override
    public void showItem(View view, int position, boolean chosen) {
        ((ImageView) view).setImageResource(items.get(position));
        view.setBackgroundColor(chosen ? activity.getColor(R.color.accent_color) : 0);
        view.setPadding(4, 4, 4, 4);
    }
}

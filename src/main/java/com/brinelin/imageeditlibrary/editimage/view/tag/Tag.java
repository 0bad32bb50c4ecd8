/*
 * The tag works through TagStickerView's callback: a down asks it to select this tag, and the
 * delete button asks it to remove the tag. A drag moves the tag by changing its margins in the
 * parent, so the parent must give it FrameLayout layout params. touchCallback must be set before
 * the first touch or click.
 */
package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlalin.background.editor.R;

import app.base.common.util.DimenUtils;

/**
 * A tag on the photo: a text in a label background (inputView). A touch selects it for editing and
 * a drag moves it; the corner button of the selected tag deletes it. isCommitted marks a confirmed
 * tag, which stays when the tag tool closes.
 */
public class Tag extends FrameLayout {
    public boolean isCommitted;
    public TextView inputView;
    public ImageView deleteView;
    public TagStickerView.TagTouchCallback touchCallback;
    public float lastX, lastY;

    public Tag(Context context) {
        super(context);
        // The delete button is 20dp square, and the text keeps half that, 10dp, as its margin, so
        // the top-end button straddles the text's corner.
        int corner = DimenUtils.dp2px(20.0F);
        inputView = new TextView(context);
        inputView.setGravity(Gravity.CENTER);
        inputView.setTextColor(Color.WHITE);
        inputView.setHintTextColor(0xFFDDDDDD);
        inputView.setTextSize(16);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(corner / 2, corner / 2, corner / 2, corner / 2);
        addView(inputView, params);
        deleteView = new ImageView(context);
        deleteView.setImageResource(R.drawable.sticker_delete);
        // Hidden until setSelected(true) shows it.
        deleteView.setVisibility(GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchCallback.onDelete(Tag.this);
            }
        });
        addView(deleteView, new LayoutParams(corner, corner, Gravity.TOP | Gravity.END));
    }

    public void setOnTagTouchListener(TagStickerView.TagTouchCallback callback) {
        touchCallback = callback;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        deleteView.setVisibility(selected ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The callback ignores a repeat down on the tag that is already being edited.
            touchCallback.onSelect(this);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            LayoutParams params = (LayoutParams) getLayoutParams();
            // Raw screen coordinates are used because the view itself moves, so view-local
            // coordinates would shift under the finger. A move of 12.6px adds 13 to the margin.
            params.leftMargin += Math.round(event.getRawX() - lastX);
            params.topMargin += Math.round(event.getRawY() - lastY);
            setLayoutParams(params);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Consuming the down lets this view get the rest of the gesture's events.
        return true;
    }
}

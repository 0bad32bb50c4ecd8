/*
 * Shows the "none" image and then each font_bubble_N drawable, rings the chosen cell, and reports
 * the tapped position with its drawable id. bubbleRanges holds each bubble's text padding for
 * whoever applies the bubble.
 */
package com.example.fontlibs;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;

import app.base.common.util.DimenUtils;

/** Speech bubbles: cell 0 none, then bubbles 1..102 (drawables font_bubble_1..102). */
public class FontTextBubbleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnBubbleItemClickListener {
        void onBubbleItemClick(int position, int drawableId);
    }

    public static final int BUBBLES = 102;
    /** Per bubble 1..102: the text's padding inside it in dp, left, top, right, bottom. */
    public static final int[] bubbleRanges = new int[BUBBLES * 4];

    static {
        // Bubble n sits at (n - 1) * 4, so bubble 3 uses indexes 8..11. Every bubble gets 16 dp at
        // the sides and 12 dp at top and bottom.
        for (int i = 0; i < BUBBLES; i++) {
            bubbleRanges[i * 4] = bubbleRanges[i * 4 + 2] = 16;
            bubbleRanges[i * 4 + 1] = bubbleRanges[i * 4 + 3] = 12;
        }
    }

    public final Context context;
    /**
     * Indexed by adapter position, with 0 for "none".
     */
    public final int[] drawableIds = new int[BUBBLES + 1];
    public int selectedPosition;
    private OnBubbleItemClickListener listener;

    public FontTextBubbleItemAdapter(Context context) {
        this.context = context;
        drawableIds[0] = R.drawable.font_bubble_none;
        for (int i = 1; i <= BUBBLES; i++) {
            // Looked up by name once, in the constructor; a name with no matching drawable gives
            // 0.
            drawableIds[i] = context.getResources().getIdentifier("font_bubble_" + i, "drawable", context.getPackageName());
        }
    }

    public void setOnBubbleItemClickListener(OnBubbleItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView cell = new ImageView(parent.getContext());
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(48)));
        int padding = DimenUtils.dpToPx(4);
        cell.setPadding(padding, padding, padding, padding);
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView cell = (ImageView) holder.itemView;
        cell.setImageResource(drawableIds[position]);
        // An unselected cell gets a null background, which clears a ring left on a recycled view.
        GradientDrawable ring = null;
        if (position == selectedPosition) {
            ring = new GradientDrawable();
            ring.setStroke(DimenUtils.dpToPx(2), context.getColor(R.color.accent_color));
        }
        cell.setBackground(ring);
        cell.setOnClickListener(view -> {
            selectedPosition = holder.getBindingAdapterPosition();
            // Rebinding every cell removes the old ring before the listener is told.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onBubbleItemClick(selectedPosition, drawableIds[selectedPosition]);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than BUBBLES, for the "none" cell at position 0.
        return BUBBLES + 1;
    }
}

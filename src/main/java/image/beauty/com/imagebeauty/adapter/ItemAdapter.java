/*
 * Recycler adapter for a row of square, rounded swatches built in code. Each swatch shows a name
 * over its colour, from two arrays matched by position. Tapping one frames it, redraws the row and
 * reports its position to the listener.
 */
package image.beauty.com.imagebeauty.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;

/** A row of named swatches (colours, filters, makeup); the chosen one is framed. */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface Listener {
        void onItemClick(int position);
    }

    /**
     * -1 means nothing is framed. The adapter sets it on a tap, and other code may also set it
     * directly.
     */
    public int selectedPosition = -1;
    private final String[] names;
    private final int[] colors;
    private final Listener listener;

    public ItemAdapter(String[] names, int[] colors, Listener listener) {
        this.names = names;
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView item = new TextView(parent.getContext());
        // 56 dp in pixels. At density 2.0 that is 112 px, with 11 px side margins (112 / 10) and
        // 18 px top and bottom margins (112 / 6).
        int size = Math.round(56 * parent.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 10, size / 6, size / 10, size / 6);
        item.setLayoutParams(params);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(10);
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView item = (TextView) holder.itemView;
        GradientDrawable background = new GradientDrawable();
        background.setColor(colors[position]);
        // The corner radius is a sixth of the width, about 18.7 px for 112 px. The frame is width
        // / 14 wide, 8 px.
        background.setCornerRadius(item.getLayoutParams().width / 6f);
        if (position == selectedPosition) {
            background.setStroke(item.getLayoutParams().width / 14, item.getResources().getColor(R.color.accent_color));
        }
        item.setBackground(background);
        item.setText(names[position]);
        // If the RGB channels sum to more than 450, the swatch counts as light and gets dark text.
        // Pink 0xFFF07A8A gives 240 + 122 + 138 = 500, so its text is dark.
        boolean light = Color.red(colors[position]) + Color.green(colors[position]) + Color.blue(colors[position]) > 450;
        item.setTextColor(light ? 0xFF202020 : Color.WHITE);
        item.setOnClickListener(view -> {
            // The position is read at tap time rather than taken from the bind, so it stays right
            // if items have shifted since.
            selectedPosition = holder.getAdapterPosition();
            // The whole row is redrawn, so the old frame disappears and the new one shows.
            notifyDataSetChanged();
            listener.onItemClick(selectedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}

package lib.effect.vague;

import androidx.recyclerview.widget.RecyclerView;

import com.example.effectlibrary.VagueActivity;

/** Selects the item at index of a row of VagueActivity, as a tap on it does. */
public class SelectEffectTask implements Runnable {
    private final VagueActivity activity;
    private final RecyclerView recyclerView;
    private final int index;

    public SelectEffectTask(VagueActivity activity, RecyclerView recyclerView, int index) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.index = index;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
        if (holder != null && !activity.isFinishing()) {
            holder.itemView.performClick();
        }
    }
}

package shared.effect.core;

import com.example.effectlibrary.EffectActivity;
import com.example.effectlibrary.EffectAdapter;

/** Makes a tap on an item of the effect screen's list select that effect. */
public class SetupEffectListTask implements Runnable {
    private final EffectActivity activity;

    public SetupEffectListTask(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.setOnRecyclerItemClickListener(new EffectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(android.view.View view, int position, String name) {
                EffectActivity.selectEffect(activity, position, name);
            }
        });
    }
}

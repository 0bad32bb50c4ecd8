package lib.effect.vague;

import com.example.effectlibrary.VagueActivity;

/** Wires the halo row of VagueActivity; see EffectRowTask. */
public class HaloRecyclerTask extends EffectRowTask {
    public HaloRecyclerTask(VagueActivity activity) {
        super(activity, activity.haloAdapter, 4);
    }
}

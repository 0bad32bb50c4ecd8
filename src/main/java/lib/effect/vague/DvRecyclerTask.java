package lib.effect.vague;

import com.example.effectlibrary.VagueActivity;

/** Wires the DV row of VagueActivity; see EffectRowTask. */
public class DvRecyclerTask extends EffectRowTask {
    public DvRecyclerTask(VagueActivity activity) {
        super(activity, activity.dvAdapter, 31);
    }
}

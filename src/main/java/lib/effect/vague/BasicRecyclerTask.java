package lib.effect.vague;

import com.example.effectlibrary.VagueActivity;

/** Wires the basics row of VagueActivity; see EffectRowTask. */
public class BasicRecyclerTask extends EffectRowTask {
    public BasicRecyclerTask(VagueActivity activity) {
        super(activity, activity.basicAdapter, 1);
    }
}

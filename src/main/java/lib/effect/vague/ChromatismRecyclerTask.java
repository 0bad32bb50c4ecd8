package lib.effect.vague;

import com.example.effectlibrary.VagueActivity;

/** Wires the chromatism (glitch and chromatic aberration) row of VagueActivity; see EffectRowTask. */
public class ChromatismRecyclerTask extends EffectRowTask {
    public ChromatismRecyclerTask(VagueActivity activity) {
        super(activity, activity.chromatismAdapter, 25);
    }
}

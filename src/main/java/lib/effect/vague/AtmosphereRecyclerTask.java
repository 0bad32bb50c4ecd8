package lib.effect.vague;

import com.example.effectlibrary.VagueActivity;

/** Wires the atmosphere row of VagueActivity; see EffectRowTask. */
public class AtmosphereRecyclerTask extends EffectRowTask {
    public AtmosphereRecyclerTask(VagueActivity activity) {
        super(activity, activity.atmosphereAdapter, 18);
    }
}

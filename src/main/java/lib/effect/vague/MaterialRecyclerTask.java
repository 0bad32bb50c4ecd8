package lib.effect.vague;

import com.example.effectlibrary.VagueActivity;

/** Wires the material row of VagueActivity; see EffectRowTask. */
public class MaterialRecyclerTask extends EffectRowTask {
    public MaterialRecyclerTask(VagueActivity activity) {
        super(activity, activity.materialAdapter, 37);
    }
}

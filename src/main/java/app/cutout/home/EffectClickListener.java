package app.cutout.home;

import android.view.View;

import com.lorlalin.background.CutoutMainActivity;

/** Effect: the picked photo opens in the editor, which goes on to its effects. */
public class EffectClickListener extends HomeClickListener implements View.OnClickListener {
    public EffectClickListener(CutoutMainActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        pick(null, "enter_effect");
    }
}

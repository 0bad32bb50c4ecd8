package lib.effect.vague;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.effectlibrary.RvBtnAdapter;
import com.example.effectlibrary.VagueActivity;

import app.base.common.AppUtils;
import shared.effect.core.EffectItem;

/**
 * Wires one effect row of VagueActivity. A tap on an item selects its effect: the view starts it
 * afresh, its sliders show their starting values (closed, as on the effect screen), and that
 * state is the first undo step. A tap on the selected item opens or closes the sliders. first is
 * the row's first place on the whole strip, None being 0: in the main variant the effects past
 * the ninth need an ad before saving, as on the effect screen, whose built-in list has this order.
 */
public class EffectRowTask implements Runnable, RvBtnAdapter.OnItemClickListener {
    private final VagueActivity activity;
    private final RvBtnAdapter adapter;
    private final int first;

    EffectRowTask(VagueActivity activity, RvBtnAdapter adapter, int first) {
        this.activity = activity;
        this.adapter = adapter;
        this.first = first;
    }

    @Override
    public void run() {
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(int position) {
        VagueActivity a = activity;
        EffectItem item = adapter.items.get(position);
        boolean again = adapter.hasSelection && adapter.selectedPosition == position;
        for (RvBtnAdapter row : new RvBtnAdapter[]{a.basicAdapter, a.haloAdapter, a.atmosphereAdapter, a.chromatismAdapter, a.dvAdapter, a.materialAdapter}) {
            row.hasSelection = false;
            row.notifyDataSetChanged();
        }
        adapter.hasSelection = true;
        adapter.selectedPosition = position;
        a.undoLayout.setVisibility(View.VISIBLE);
        a.effectNullFlag = true;
        a.isPremiumPending = AppUtils.isMainVariant(a.getPackageName()) && first + position > 9;
        if (again) {
            a.openButton.performClick();
            return;
        }
        a.vagueView.effectType = item.type;
        a.vagueView.setSCNum(item.num);
        a.vagueView.resetEffect();
        a.hideSeekbars();
        Object[] sliders = sliders(item.type);
        String[] labels = ((String) sliders[0]).split(",");
        int[] values = (int[]) sliders[1];
        LinearLayout[] rows = {a.firstSeekbarLayout, a.secondSeekbarLayout, a.thirdSeekbarLayout, a.fourthSeekbarLayout, a.fifthSeekbarLayout};
        TextView[] texts = {a.firstText, a.secondText, a.thirdText, a.fourthText, a.fifthText};
        SeekBar[] bars = {a.firstSeekbar, a.secondSeekbar, a.thirdSeekbar, a.fourthSeekbar, a.fifthSeekbar};
        for (int i = 0; i < values.length; i++) {
            rows[i].setVisibility(View.VISIBLE);
            texts[i].setText(labels[i]);
            bars[i].setProgress(values[i]);
        }
        a.vagueView.saveState();
        a.updateUndoRedoButtons();
        a.allSeekbarLayout.setVisibility(View.GONE);
        a.seekbarNumText.setVisibility(View.GONE);
        a.lastEffectIndex = item.type;
        a.vagueView.invalidate();
    }

    /** The labels and starting values of an effect type's sliders, as on the effect screen. */
    static Object[] sliders(int type) {
        if (type == 11) return new Object[]{"Size,Vertical,Level,Strength,Filter", new int[]{50, 50, 50, 50, 100}};
        if (type == 12) return new Object[]{"Strength", new int[]{70}};
        if (type == 13) return new Object[]{"Distance,Strength", new int[]{100, 50}};
        if (type >= 26 && type <= 28) return new Object[]{"Size,Vertical,Level,Strength,Filter", new int[]{16, 60, 60, 100, 60}};
        if (type == 31) return new Object[]{"Size,Quantity,Strength,Filter", new int[]{36, 50, 82, 60}};
        if (type == 51) return new Object[]{"Vertical,Level", new int[]{50, 60}};
        if (type == 52) return new Object[]{"Texture,Twist", new int[]{30, 30}};
        if (type == 53) return new Object[]{"Vertical,Level,Twist", new int[]{50, 40, 60}};
        if (type == 54) return new Object[]{"Size,Vertical,Level,Rotate,Filter", new int[]{50, 50, 50, 0, 75}};
        if (type == 55) return new Object[]{"Size,Vertical,Level,Deviation,Filter", new int[]{75, 50, 50, 0, 60}};
        if (type == 56) return new Object[]{"Size,Vertical,Level,Rotate,Filter", new int[]{48, 50, 60, 50, 75}};
        return new Object[]{"Strength,Filter", new int[]{100, 60}};
    }
}

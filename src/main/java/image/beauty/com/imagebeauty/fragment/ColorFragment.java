package image.beauty.com.imagebeauty.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import image.beauty.com.imagebeauty.adapter.ItemAdapter;
import image.beauty.com.imagebeauty.view.HairAndLipColorView;

/** Hair colour and lipstick: the paint view with a row of colours to dye in. */
public abstract class ColorFragment extends ToolFragment implements ItemAdapter.Listener {
    private final int[] colors;
    public final ItemAdapter colorAdapter;

    ColorFragment(String[] names, int[] colors) {
        this.colors = colors;
        colorAdapter = new ItemAdapter(names, colors, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return listView(inflater, container, colorAdapter);
    }

    /** Opens the paint view dyeing in the first colour, with the given one shown chosen. */
    protected void open(int shownPosition) {
        colorAdapter.selectedPosition = shownPosition;
        colorAdapter.notifyDataSetChanged();
        activity.hairAndLipView.open(activity, HairAndLipColorView.tint(colors[0]));
    }

    @Override
    public void onItemClick(int position) {
        activity.hairAndLipView.setColor(HairAndLipColorView.tint(colors[position]));
    }

    @Override
    public void exitEdit() {
        activity.hairAndLipView.close();
    }
}

package image.beauty.com.imagebeauty.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.background.editor.R;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.adapter.ItemAdapter;

/** A page of the beauty screen's bottom bar. The menu opens its tool; cancelling leaves it. */
public class ToolFragment extends Fragment {
    public BeautyActivity activity;

    /** Sets the tool up on the screen's picture once the menu has turned to its page. */
    public void enterEdit() {
    }

    /** Leaves the tool without applying it. */
    public void exitEdit() {
    }

    /** A page holding a row of items. */
    protected View listView(LayoutInflater inflater, ViewGroup container, ItemAdapter adapter) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_beauty_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        return list;
    }
}

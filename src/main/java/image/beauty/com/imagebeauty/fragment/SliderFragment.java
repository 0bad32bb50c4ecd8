package image.beauty.com.imagebeauty.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.lorlalin.background.editor.R;

import app.base.common.toast.ToastUtils;
import image.beauty.com.imagebeauty.points.BlushKeyPoint;

/** A tool worked with one bar (0..100), whose value shows over the picture while it moves. */
public abstract class SliderFragment extends ToolFragment implements SeekBar.OnSeekBarChangeListener {
    public SeekBar seekBar;
    public TextView alphaText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beauty_seekbar, container, false);
        seekBar = view.findViewById(R.id.beauty_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        return view;
    }

    /** The bar back at the start without acting on it. */
    protected void resetBar(int progress) {
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
            seekBar.setProgress(progress);
            seekBar.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        if (alphaText != null) {
            alphaText.setVisibility(View.VISIBLE);
            alphaText.setText(String.valueOf(progress));
        }
        onValue(progress);
    }

    /** The face points in the picture's pixels; null, said by a toast, without a face. */
    protected float[] facePoints() {
        float[] points = BlushKeyPoint.bitmapPoints(activity, activity.currentBitmap);
        if (points == null) {
            ToastUtils.makeText(activity, R.string.beauty_no_face, ToastUtils.LENGTH_SHORT).show();
        }
        return points;
    }

    /** Closes the tool's view and its gesture layout, and the value text. */
    protected void hide(View view, GestureFrameLayout gestureView) {
        alphaText.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        gestureView.getController().resetState();
        gestureView.setVisibility(View.GONE);
    }

    /** The tool at the bar's new value. */
    protected abstract void onValue(int progress);

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}

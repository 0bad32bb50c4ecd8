/*
 * Makeup and body decor tool of the beauty screen. Opening it shows the current picture on the
 * decor layer with the opacity bar at 100. Choosing an item broadcasts its name within the app and
 * adds one sticker per place that places() works out from the face points BlushKeyPoint gives for
 * the screen. The opacity bar fades the newest sticker. Leaving removes every sticker and hides
 * the layer, gesture layout, bar and opacity text.
 */
package image.beauty.com.imagebeauty.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.shapeview.ScaleRotateView;
import com.lorlalin.background.editor.R;

import java.util.ArrayList;

import beauty.edit.core.support.FaceDetectCallback;
import beauty.edit.core.support.face.FaceInfo;
import image.beauty.com.imagebeauty.adapter.ItemAdapter;
import image.beauty.com.imagebeauty.points.BlushKeyPoint;

/**
 * Makeup and body decor: each item adds stickers over the picture, on both eyes, brows or cheeks
 * when a face was found, else one in the middle, which the user then moves, turns and fades.
 */
public class BeautyDecorFragment extends ToolFragment implements ItemAdapter.Listener, SeekBar.OnSeekBarChangeListener {
    /** Waits for the face points the menu asked for; they reach the screen's tools through it. */
    public static class FaceDetectListener implements FaceDetectCallback {
        /**
         * The fragment the detected points are delivered to.
         */
        public final BeautyDecorFragment fragment;

        public FaceDetectListener(BeautyDecorFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * NAMES, ART and COLORS are parallel by item position, eight each. The first three items (abs,
     * pecs, arm) are body items and always get one centred sticker.
     */
    private static final int[] NAMES = {R.string.beauty_abs, R.string.beauty_pecs, R.string.beauty_arm, R.string.beauty_eye_lash,
            R.string.beauty_eye_shadow, R.string.beauty_contacts, R.string.beauty_eye_brow, R.string.beauty_blush};
    private static final int[] ART = {R.drawable.beauty_decor_abs, R.drawable.beauty_decor_pecs, R.drawable.beauty_decor_arm,
            R.drawable.beauty_decor_eye_lash, R.drawable.beauty_decor_eye_shadow, R.drawable.beauty_decor_contacts,
            R.drawable.beauty_decor_eye_brow, R.drawable.beauty_decor_blush};
    private static final int[] COLORS = {0xFFB07850, 0xFFA06848, 0xFFC08860, 0xFF101010, 0xFF7A4A9A, 0xFF2E8FD0, 0xFF3A2A1A, 0xFFF07A8A};
    public boolean hasFace;
    public ItemAdapter decorAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] names = new String[NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(NAMES[i]);
        }
        decorAdapter = new ItemAdapter(names, COLORS, this);
        return listView(inflater, container, decorAdapter);
    }

    /** The face points have come: the bright eyes view, if open, shows its result with them. */
    public void onFacesDetected(ArrayList<FaceInfo> faces) {
        // The points themselves are not used here; the bright eyes view is redrawn so it can pick
        // them up.
        activity.brightEyesView.invalidate();
    }

    @Override
    public void enterEdit() {
        activity.decorImage.setImageBitmap(activity.currentBitmap);
        activity.decorImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.decorLayout.setVisibility(View.VISIBLE);
        activity.stickerGestureLayout.setVisibility(View.VISIBLE);
        activity.decorSeekBarLayout.setVisibility(View.VISIBLE);
        // The listener is detached while the bar is reset, so the reset neither fades a sticker
        // nor shows the opacity text.
        activity.decorAlphaSeekBar.setOnSeekBarChangeListener(null);
        activity.decorAlphaSeekBar.setProgress(100);
        activity.decorAlphaSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onItemClick(int position) {
        // The broadcast is limited to this app's package.
        activity.sendBroadcast(new Intent("fragment_name").setPackage(activity.getPackageName())
                .putExtra("fragment_name", getString(NAMES[position])));
        for (float[] place : places(position, BlushKeyPoint.viewPoints(activity))) {
            // Each sticker gets a mutated drawable, so fading one does not fade others that share
            // the same resource.
            ScaleRotateView sticker = new ScaleRotateView(getContext(), ContextCompat.getDrawable(getContext(), ART[position]).mutate());
            if (place != null) {
                // A null place leaves the sticker in its default centred position.
                sticker.place(place[0], place[1], place[2]);
            }
            activity.decorLayout.addView(sticker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Resets the bar to full opacity for the new sticker. The listener is attached, so if the
        // value changes the newest sticker is updated.
        activity.decorAlphaSeekBar.setProgress(100);
    }

    /** Centre x, y and width of each sticker of the item: null for one in the middle. */
    private static float[][] places(int item, float[] points) {
        // Without face points, or for a body item, there is one null place: a single centred
        // sticker.
        if (points == null || item < 3) {
            return new float[][]{null};
        }
        // Face items get two places: side 0 uses the left eye and brow, side 1 the right.
        float[][] places = new float[2][];
        for (int side = 0; side < 2; side++) {
            float[] eye = BlushKeyPoint.bounds(points, side == 0 ? BlushKeyPoint.LEFT_EYE : BlushKeyPoint.RIGHT_EYE, 16);
            float[] brow = BlushKeyPoint.bounds(points, side == 0 ? BlushKeyPoint.LEFT_EYEBROW_TOP : BlushKeyPoint.RIGHT_EYEBROW_TOP, 10);
            float noseY = BlushKeyPoint.bounds(points, BlushKeyPoint.NOSE_BOTTOM, 3)[1];
            // With eye bounds {100, 200, 40, 20}: lashes (3) go to (100, 180) at width 96; shadow
            // (4) to (100, 170) at width 96; contacts (5) to (100, 200) at width 40. Brows (6) use
            // the brow bounds with double element 2. Blush (7) sits under the eye's x at the
            // nose-bottom y, at width 80.
            switch (item) {
                case 3: places[side] = new float[]{eye[0], eye[1] - eye[3], eye[2] * 2.4f}; break;
                case 4: places[side] = new float[]{eye[0], eye[1] - eye[3] * 1.5f, eye[2] * 2.4f}; break;
                case 5: places[side] = new float[]{eye[0], eye[1], eye[3] * 2}; break;
                case 6: places[side] = new float[]{brow[0], brow[1], brow[2] * 2}; break;
                default: places[side] = new float[]{eye[0], noseY, eye[2] * 2}; break;
            }
        }
        return places;
    }

    @Override
    public void exitEdit() {
        // Every child after the first is a sticker added by onItemClick; only the first child is
        // kept.
        while (activity.decorLayout.getChildCount() > 1) {
            activity.decorLayout.removeViewAt(1);
        }
        activity.stickerGestureLayout.getController().resetState();
        activity.stickerGestureLayout.setVisibility(View.GONE);
        activity.decorLayout.setVisibility(View.GONE);
        activity.decorSeekBarLayout.setVisibility(View.GONE);
        activity.decorAlphaText.setVisibility(View.GONE);
    }

    /** The newest (chosen) sticker's opacity. */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        int count = activity.decorLayout.getChildCount();
        // With a count of 1 no sticker has been added, so only the text is updated. Progress 0–100
        // maps to alpha 0–255, so 50 gives 127.
        if (count > 1) {
            ((ScaleRotateView) activity.decorLayout.getChildAt(count - 1)).setDrawableAlpha(progress * 255 / 100);
        }
        activity.decorAlphaText.setVisibility(View.VISIBLE);
        activity.decorAlphaText.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}

package image.beauty.com.imagebeauty.fragment;

import image.beauty.com.imagebeauty.points.BlushKeyPoint;
import image.beauty.com.imagebeauty.view.HairAndLipColorView;

/**
 * Lipstick: the first colour picked fills the lips the face points outline; paint and eraser
 * touch them up, or paint them where no face was found.
 */
public class LipFragment extends ColorFragment {
    public LipFragment() {
        super(new String[]{"Rose", "Coral", "Ruby", "Pink", "Berry", "Brick", "Plum", "Nude"},
                new int[]{0xFFD02848, 0xFFE8605A, 0xFFB01030, 0xFFF07898, 0xFF902048, 0xFFB84828, 0xFF7A2060, 0xFFD89080});
    }

    @Override
    public void enterEdit() {
        open(-1);
        activity.hairAndLipView.manualEditEnabled = true;
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        HairAndLipColorView view = activity.hairAndLipView;
        float[] points = BlushKeyPoint.bitmapPoints(activity, view.originalBitmap);
        if (view.eraseBitmap == null && points != null) {
            view.setAutoMask(BlushKeyPoint.lipPath(points));
        }
    }
}

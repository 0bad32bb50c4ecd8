package image.beauty.com.imagebeauty.fragment;

/** Slim face: the bar sets how much the cheeks and jaw are pulled in. */
public class SlimFaceFragment extends SliderFragment {
    @Override
    public void enterEdit() {
        resetBar(0);
        alphaText = activity.faceliftAlphaText;
        activity.slimFaceView.open(activity);
    }

    @Override
    protected void onValue(int progress) {
        float[] points = facePoints();
        if (points != null) {
            activity.slimFaceView.slim(points, progress / 100f);
        }
    }

    @Override
    public void exitEdit() {
        activity.slimFaceView.reset();
        hide(activity.slimFaceView, activity.slimFaceGestureLayout);
    }
}

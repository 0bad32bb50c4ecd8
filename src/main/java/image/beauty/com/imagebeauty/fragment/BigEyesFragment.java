package image.beauty.com.imagebeauty.fragment;

/** Big eyes: the bar sets how much both eyes are enlarged; a tap enlarges where it falls. */
public class BigEyesFragment extends SliderFragment {
    @Override
    public void enterEdit() {
        resetBar(0);
        alphaText = activity.enlargerAlphaText;
        activity.bigEyesView.open(activity);
    }

    @Override
    protected void onValue(int progress) {
        float[] points = facePoints();
        if (points != null) {
            activity.bigEyesView.enlargeEyes(points, progress / 100f);
        }
    }

    @Override
    public void exitEdit() {
        activity.bigEyesView.reset();
        hide(activity.bigEyesView, activity.bigEyesGestureLayout);
    }
}

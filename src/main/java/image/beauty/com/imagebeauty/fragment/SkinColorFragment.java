package image.beauty.com.imagebeauty.fragment;

/** Skin tone: the skin warmed towards a tan, blue darkened most. */
public class SkinColorFragment extends SkinToolFragment {
    @Override
    public void enterEdit() {
        super.enterEdit();
        alphaText = activity.toneAlphaText;
    }

    @Override
    protected int adjust(int color, float amount) {
        return scale(color, -0.1f * amount, -0.25f * amount, -0.4f * amount);
    }
}

package image.beauty.com.imagebeauty.fragment;

/** Brighten: the skin lifted towards white, up to half way. */
public class BrightSkinFragment extends SkinToolFragment {
    @Override
    public void enterEdit() {
        super.enterEdit();
        alphaText = activity.brightAlphaText;
    }

    @Override
    protected int adjust(int color, float amount) {
        return scale(color, amount / 2, amount / 2, amount / 2);
    }
}

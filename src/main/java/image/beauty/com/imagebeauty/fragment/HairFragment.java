package image.beauty.com.imagebeauty.fragment;

/** Hair colour: the user paints the hair and picks the dye. */
public class HairFragment extends ColorFragment {
    public HairFragment() {
        super(new String[]{"Brown", "Black", "Blonde", "Red", "Purple", "Blue", "Pink", "Grey"},
                new int[]{0xFF8A5A34, 0xFF282828, 0xFFE0B860, 0xFFB83A28, 0xFF8040A8, 0xFF3858C0, 0xFFE878A8, 0xFFB0B0B0});
    }

    @Override
    public void enterEdit() {
        open(0);
    }
}

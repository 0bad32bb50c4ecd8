package lib.edit.image.outline.color;

/** The outline colours the swatch list offers, as hex without '#'. Entry 3 is the glow preset. */
public class OutlineColors {
    public static String[] colors = {"FFFFFF", "000000", "F7B935", "FF3D7F", "7651FF", "FFCF0D", "B73C6A",
            "00B0FF", "3DDC84", "FF5722"};
}

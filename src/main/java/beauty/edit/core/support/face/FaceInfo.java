package beauty.edit.core.support.face;

/** One face point the home screen's face detection found, in the beauty screen's image view pixels. */
public class FaceInfo {
    public final float x, y;

    public FaceInfo(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

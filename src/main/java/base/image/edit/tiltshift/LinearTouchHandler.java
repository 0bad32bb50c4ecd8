package base.image.edit.tiltshift;

import android.graphics.PointF;

/** The linear shape: a sharp band of width size through center, turned by angle degrees. */
public class LinearTouchHandler extends ShiftTouchHandler {
    public final PointF prevPointer0 = new PointF(), prevPointer1 = new PointF(), curPointer0 = new PointF(), curPointer1 = new PointF();
    public float angle, size;

    LinearTouchHandler(BlurController.ShiftView view, BlurController.ShiftView maskView) {
        super(view, maskView);
    }
}

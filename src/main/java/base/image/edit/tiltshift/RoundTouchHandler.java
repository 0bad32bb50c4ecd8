package base.image.edit.tiltshift;

/** The radial shape: a sharp disc of the given radius round center. */
public class RoundTouchHandler extends ShiftTouchHandler {
    public float radius;

    RoundTouchHandler(BlurController.ShiftView view, BlurController.ShiftView maskView) {
        super(view, maskView);
    }
}

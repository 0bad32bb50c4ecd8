package base.image.edit.tiltshift;

import android.graphics.PointF;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The gesture state of one tilt-shift shape, which the panel's touch handling moves: where the
 * sharp area is, and the guide (maskView) that shows it while the finger is down.
 */
public class ShiftTouchHandler {
    public final PointF lastTouch = new PointF(), currentTouch = new PointF(), center = new PointF();
    public boolean moved;
    public long downTime;
    /** 1 a tap moved the centre, 2 a drag goes on, 3 the drag ended. */
    public int animationState;
    public double lastDistance;
    public final BlurController.ShiftView view, maskView;
    public final Animation showAnimation = new AlphaAnimation(0f, 1f), hideAnimation = new AlphaAnimation(1f, 0f);

    ShiftTouchHandler(BlurController.ShiftView view, BlurController.ShiftView maskView) {
        this.view = view;
        this.maskView = maskView;
        for (Animation animation : new Animation[]{showAnimation, hideAnimation}) {
            animation.setDuration(200);
            animation.setFillAfter(true);
        }
        // After a tap the guide shows where the centre went, then fades and the effect follows.
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (animationState == 1) {
                    ShiftTouchHandler.this.maskView.startAnimation(hideAnimation);
                    refresh(1);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /** Redraws the effect and the guide: 0 while a finger moves (drawn quickly), 1 once it has lifted. */
    public void refresh(int state) {
        view.smooth = state == 1;
        view.invalidate();
        maskView.invalidate();
    }
}

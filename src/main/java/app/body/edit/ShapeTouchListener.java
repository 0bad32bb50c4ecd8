/*
 * Listens on the area around the stickers. A touch going down there unmarks every sticker in the
 * shape layout and redraws each so its marking goes. It then sends a no_choose_shape broadcast
 * limited to this app's package.
 */
package app.body.edit;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.base.common.shapeview.ScaleRotateView;
import com.bramerel.adjustbody.AdjustLegActivity;

/** A touch beside every sticker unchooses them all. */
public class ShapeTouchListener implements View.OnTouchListener {
    private final AdjustLegActivity activity;

    public ShapeTouchListener(AdjustLegActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < activity.shapeLayout.getChildCount(); i++) {
                ((ScaleRotateView) activity.shapeLayout.getChildAt(i)).chosen = false;
                activity.shapeLayout.getChildAt(i).invalidate();
            }
            activity.sendBroadcast(new Intent("no_choose_shape").setPackage(activity.getPackageName()));
        }
        // Returning true takes the whole gesture, so it is not passed on beneath.
        return true;
    }
}

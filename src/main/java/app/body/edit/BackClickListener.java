package app.body.edit;

import android.view.KeyEvent;
import android.view.View;

import com.bramerel.adjustbody.AdjustLegActivity;

/** As the back key: leaves the tool, or at the top returns the result and closes the screen. */
public class BackClickListener implements View.OnClickListener {
    private final AdjustLegActivity activity;

    public BackClickListener(AdjustLegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}

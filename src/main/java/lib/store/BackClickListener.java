package lib.store;

import android.app.Activity;
import android.view.View;

/** The back button of a store: closes it with no transition, as the back key does. */
public class BackClickListener implements View.OnClickListener {
    private final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }
}

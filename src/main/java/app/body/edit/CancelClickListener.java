package app.body.edit;

import com.bramerel.adjustbody.AdjustLegActivity;

/** Drops what the tool did, as the back key does inside a tool. */
public class CancelClickListener extends BackClickListener {
    public CancelClickListener(AdjustLegActivity activity) {
        super(activity);
    }
}

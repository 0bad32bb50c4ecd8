package app.body.edit;

import android.graphics.Bitmap;

import com.bramerel.adjustbody.AdjustLegActivity;

/** As ShowSourceBitmapRunnable, for a picture the screen loaded from its input path. */
public class ShowLoadedBitmapRunnable extends ShowSourceBitmapRunnable {
    public ShowLoadedBitmapRunnable(AdjustLegActivity.LoadImageTask task, Bitmap bitmap) {
        super(task.getActivity());
    }
}

package app.scenes.callback;

import android.graphics.Bitmap;

/** Handed the subject a SceneLoadTask decoded. */
public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}

package app.scenes.model;

import android.graphics.Bitmap;

/** The picked photo (upright, with its EXIF rotation and size) and the subject cut out of it. */
public class SceneState {
    public Bitmap originalBitmap, editedBitmap;
    public int rotation, width, height;
    public String imagePath;
}

package app.scenes.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A scene read for showing: back and front pictures, the placement rectangle, the back's decode options. */
public class SceneResult {
    public Bitmap backBitmap, frontBitmap;
    public SceneConfig config;
    public BitmapFactory.Options options;
    public int sceneIndex;

    public SceneResult(Bitmap backBitmap, Bitmap frontBitmap, SceneConfig config, BitmapFactory.Options options, int sceneIndex) {
        this.backBitmap = backBitmap;
        this.frontBitmap = frontBitmap;
        this.config = config;
        this.options = options;
        this.sceneIndex = sceneIndex;
    }

    public boolean isValid() {
        return backBitmap != null && frontBitmap != null && config != null;
    }
}

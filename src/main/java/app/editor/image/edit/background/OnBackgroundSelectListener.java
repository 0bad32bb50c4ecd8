package app.editor.image.edit.background;

import android.graphics.Bitmap;

/** What the background tool's lists tell it when the user picks a background. */
public interface OnBackgroundSelectListener {
    /** A downloaded category's picture, folder/imagePrefix(index+1), with its front mask folder/maskPrefix(index+1).png. */
    void onOnlineBackgroundSelected(int index, String folder, String imagePrefix, String maskPrefix);

    /** A bundled picture. */
    void onImageBackgroundSelected(int index, Bitmap bitmap);

    /** Type 0 the web search, 1 the gallery, 2 transparent, else the colour rgb (hex without '#') at list position type. */
    void onColorItemSelected(int type, String rgb);
}

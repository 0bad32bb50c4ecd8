package app.scenes.model;

import com.google.gson.annotations.SerializedName;

/** Where a scene places the subject: a rectangle in pixels of its back picture. */
public class SceneConfig {
    @SerializedName("X")
    public int x;
    @SerializedName("Y")
    public int y;
    @SerializedName("Width")
    public int width;
    @SerializedName("Height")
    public int height;
}

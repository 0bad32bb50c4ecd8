package core.scenes.res;

import com.lorlalin.background.editor.R;

/** The scenes offered, by index: their thumbnails and the names of their folders and packs. Scene 01 ships with the app. */
public class SceneResources {
    public static final int[] thumbnails = {R.drawable.scene_thumb_01, R.drawable.scene_thumb_02, R.drawable.scene_thumb_03, R.drawable.scene_thumb_04};
    public static final String[] sceneNames = {"01", "02", "03", "04"};
}

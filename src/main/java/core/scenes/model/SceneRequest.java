package core.scenes.model;

import java.io.File;

/** Where a scene lives, baseDir/<name>, and the pack it is downloaded from, url, into saveDir/fileName. */
public class SceneRequest {
    public static final String BASE_URL = "https://res.example/scenes/";
    public final String filePath, url, saveDir, fileName;
    public final int index;

    public SceneRequest(String sceneName, int index, String baseDir) {
        this.index = index;
        filePath = baseDir + File.separator + sceneName;
        saveDir = baseDir;
        fileName = sceneName + ".zip";
        url = BASE_URL + fileName;
    }
}

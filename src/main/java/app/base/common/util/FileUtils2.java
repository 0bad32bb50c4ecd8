package app.base.common.util;

import java.io.File;

/** File-system helpers: existence, listing, copying and deleting. */
public class FileUtils2 {
    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }
}

package app.base.common.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** File-system helpers: existence, listing, copying and deleting. */
public class FileUtils2 {
    /** The files in dir, by name; none when it doesn't exist. */
    public static List<File> listFiles(String dir) {
        File[] files = new File(dir).listFiles();
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(list);
        return list;
    }

    /** Deletes dir with everything in it. */
    public static boolean deleteDir(String dir) {
        for (File file : listFiles(dir)) {
            if (file.isDirectory()) {
                deleteDir(file.getPath());
            } else {
                file.delete();
            }
        }
        return new File(dir).delete();
    }
}

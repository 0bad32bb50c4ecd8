package app.base.common.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** File-system helpers: existence, listing, copying and deleting. */
public class FileUtils2 {
    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean isDir(String path) {
        return new File(path).isDirectory();
    }

    /** The files in the folder in the comparator's order; empty when there is no such folder. */
    public static ArrayList<File> listFiles(String dir, Comparator<? super File> comparator) {
        File[] files = new File(dir).listFiles();
        ArrayList<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort(comparator);
        return list;
    }

    public static ArrayList<File> listSortedFiles(String dir, Comparator<? super File> comparator) {
        return listFiles(dir, comparator);
    }
}

package app.base.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** File-system helpers: existence, listing, copying and deleting. */
public class FileUtils2 {
    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return path != null && exists(path);
    }

    /** The file's size in bytes; 0 when there is no such file. */
    public static long getFileLength(String path) {
        return path == null ? 0 : new File(path).length();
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

    /** The files in the folder by name. */
    public static ArrayList<File> listFiles(String dir) {
        return listFiles(dir, Comparator.naturalOrder());
    }

    public static ArrayList<File> listSortedFiles(String dir, Comparator<? super File> comparator) {
        return listFiles(dir, comparator);
    }

    /** Copies a file; false when it cannot be read or written. */
    public static boolean copy(String srcPath, String dstPath) {
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dstPath)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes the file at path, if there is a path. */
    public static void delete(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /** Deletes the folder with everything in it. */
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

    public static void deleteFile(String path) {
        delete(path);
    }

    public static void deleteFile(File file) {
        file.delete();
    }

    public static void deleteByPath(String path) {
        delete(path);
    }
}

/*
 * Reads and writes whole files as UTF-8 text, reporting a failure as null or false rather than an
 * IOException. Every other method takes a path or File and passes it to readFile or writeFile; the
 * void writers drop writeFile's result.
 */
package app.core.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads and writes whole text files. */
public class FileUtils {
    /** The file's text, or null when it can't be read. */
    public static String readFile(File file) {
        try {
            // Decodes as UTF-8 whatever the platform default is; a missing or unreadable file
            // raises an IOException, which is caught below.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFileToString(File file) {
        return readFile(file);
    }

    public static String readFileText(String path) {
        return readFile(new File(path));
    }

    /** Replaces the file's text, making its folder; false when it can't be written. */
    public static boolean writeFile(File file, String text) {
        try {
            // getAbsoluteFile comes first so that a bare relative name such as "a.txt" still has a
            // parent folder to create.
            file.getAbsoluteFile().getParentFile().mkdirs();
            // Files.write with no options creates or truncates the file, so the old text is
            // replaced completely.
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String readText(String path) {
        return readFile(new File(path));
    }

    public static void writeText(String path, String text) {
        writeFile(new File(path), text);
    }

    public static String readString(File file) {
        return readFile(file);
    }

    public static void writeString(File file, String text) {
        writeFile(file, text);
    }

    public static boolean writeFileText(String path, String text) {
        return writeFile(new File(path), text);
    }
}

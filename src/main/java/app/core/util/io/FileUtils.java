package app.core.util.io;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads and writes whole text files. */
public class FileUtils {
    /** The whole file as UTF-8 text, or null if it can't be read. */
    public static String readText(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Replaces the file's content with the text. */
    public static void writeText(String path, String text) throws java.io.IOException {
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}

package app.core.util.io;

/** Reads and writes whole text files. */
public class FileUtils {
}

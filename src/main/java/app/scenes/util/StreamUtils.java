/*
 * Reads an input stream to its end, 4 KB at a time, and decodes the collected bytes as UTF-8. The
 * stream is left open.
 */
package app.scenes.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    /** The rest of the stream as UTF-8 text. */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // Decoding once, at the end, keeps a multi-byte character that is split across two reads
        // whole.
        return out.toString("UTF-8");
    }
}

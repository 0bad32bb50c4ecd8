package lib.font.core;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** GET requests of the text editor (font list and font files). */
public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /** Fetches url in the background, the request tagged with tag, and answers callback. */
    public static void requestAsync(String url, Object tag, Callback callback) {
        client.newCall(new Request.Builder().url(url).tag(tag).build()).enqueue(callback);
    }
}

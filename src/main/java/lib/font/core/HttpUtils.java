package lib.font.core;

import com.lzy.okgo.OkGo;

import okhttp3.Callback;
import okhttp3.Request;

/** GET requests of the text editor (font list and font files), through the app's one HTTP client. */
public class HttpUtils {
    /** Fetches url in the background, the request tagged with tag, and answers callback. */
    public static void requestAsync(String url, Object tag, Callback callback) {
        OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).tag(tag).build()).enqueue(callback);
    }
}

// Stand-in for OkGo's GET request (com.lzy.okgo.request.GetRequest, not served): runs over the
// OkHttp client of OkGo and hands the result to the callback on the main thread. A cancelled
// request calls back nothing.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequest<T> {
    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void execute(AbsCallback<?> callback) {
        run(callback);
    }

    private <R> void run(AbsCallback<R> callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).tag(tag).build();
        } catch (IllegalArgumentException badUrl) {
            post(() -> callback.onError(new com.lzy.okgo.model.Response<>(callback.target)));
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    post(() -> callback.onError(new com.lzy.okgo.model.Response<>(callback.target)));
                }
            }

            public void onResponse(Call call, Response response) {
                try (Response body = response) {
                    if (!body.isSuccessful()) {
                        throw new IOException("HTTP " + body.code() + " for " + url);
                    }
                    R result = callback.convertResponse(body);
                    post(() -> callback.onSuccess(new com.lzy.okgo.model.Response<>(result)));
                } catch (Exception e) {
                    onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        });
    }

    /** Runs the callback on the main thread, as OkGo does. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

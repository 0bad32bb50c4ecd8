// Stand-in for OkGo's callback base (com.lzy.okgo.callback.AbsCallback, not served). GetRequest
// calls onError, onSuccess and downloadProgress on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;

import okhttp3.Response;

public abstract class AbsCallback<T> {
    /** What a failed request still hands on: the partly written file of a download. */
    public T target;

    /** Reads the body, on the request's thread. */
    public abstract T convertResponse(Response response) throws Exception;

    public void onError(com.lzy.okgo.model.Response<T> response) {
    }

    public abstract void onSuccess(com.lzy.okgo.model.Response<T> response);

    public void downloadProgress(Progress progress) {
    }
}

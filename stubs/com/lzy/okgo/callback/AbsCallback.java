// Stand-in for OkGo's callback base (com.lzy.okgo.callback, not served), under the short member
// names the app calls: a = onError, b = onSuccess, c = downloadProgress. GetRequest calls them on
// the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;

import okhttp3.Response;

public abstract class AbsCallback<T> {
    /** What a failed request still hands on: the partly written file of a download. */
    public T target;

    /** Reads the body, on the request's thread. */
    public abstract T convertResponse(Response response) throws Exception;

    public void a(d.p.a.h.a<T> response) {
    }

    public abstract void b(d.p.a.h.a<T> response);

    public void c(Progress progress) {
    }
}

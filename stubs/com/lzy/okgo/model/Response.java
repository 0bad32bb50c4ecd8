// Stand-in for OkGo's response (com.lzy.okgo.model.Response, not served): its body, the
// downloaded file or the text.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}

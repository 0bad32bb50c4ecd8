// Stand-in for OkGo's response (com.lzy.okgo.model.Response, not served) under the name the app
// uses; field a is the body: the downloaded file, or the text.
package d.p.a.h;

public class a<T> {
    public T a;

    public a(T body) {
        this.a = body;
    }
}

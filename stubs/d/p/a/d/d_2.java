// Stand-in for OkGo's StringCallback (com.lzy.okgo.callback.StringCallback, not served) under the
// name the app uses: the body as text.
package d.p.a.d;

import com.lzy.okgo.callback.AbsCallback;

import okhttp3.Response;

public abstract class d_2 extends AbsCallback<String> {
    @Override
    public String convertResponse(Response response) throws Exception {
        return response.body().string();
    }
}

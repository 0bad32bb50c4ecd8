// Stand-in for OkGo's singleton holder (not served) under the name the app uses: a.a() cancels
// every request, a.b(tag) the requests with that tag.
package d.p.a.a;

import com.lzy.okgo.OkGo;

public class b_2 {
    public static final b_2 a = new b_2();

    public void a() {
        OkGo.getInstance().cancelAll();
    }

    public void b(Object tag) {
        OkGo.getInstance().cancelTag(tag);
    }
}

// Stand-in for the OkGo HTTP library (com.lzy.okgo, not served by a registry): its one OkHttp
// client and the cancelling of requests. The maker's download hosts (*.example) go to the address
// in the setting resource.server (see resource.server.ResourceServer); the URLs stay as they are.
package com.lzy.okgo;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkGo {
    /** The setting: the address, e.g. http://127.0.0.1:8808, that serves the *.example hosts. */
    public static final String SERVER_SETTING = "resource.server";
    private static final OkGo INSTANCE = new OkGo();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(chain -> chain.proceed(toServer(chain.request()))).build();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** The client that the requests here and the app's other HTTP helpers share. */
    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public void cancelAll() {
        client.dispatcher().cancelAll();
    }

    private static Request toServer(Request request) {
        String server = System.getProperty(SERVER_SETTING);
        HttpUrl url = request.url();
        if (server == null || !url.host().endsWith(".example")) {
            return request;
        }
        HttpUrl to = HttpUrl.get(server);
        return request.newBuilder().url(url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
    }
}

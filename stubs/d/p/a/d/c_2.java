// Stand-in for OkGo's FileCallback (com.lzy.okgo.callback.FileCallback, not served) under the name
// the app uses: saves the body as destDir/fileName, reporting progress on the main thread.
package d.p.a.d;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class c_2 extends AbsCallback<File> {
    public c_2(String destDir, String fileName) {
        target = new File(destDir, fileName);
    }

    @Override
    public File convertResponse(Response response) throws Exception {
        target.getParentFile().mkdirs();
        long total = response.body().contentLength();
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                Progress progress = new Progress();
                progress.currentSize = done;
                progress.totalSize = total;
                progress.fraction = total > 0 ? (float) done / total : 0;
                GetRequest.post(() -> c(progress));
            }
        }
        return target;
    }
}

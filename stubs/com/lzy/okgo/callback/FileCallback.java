// Stand-in for OkGo's FileCallback (com.lzy.okgo.callback.FileCallback, not served): saves the
// body as destFileDir/destFileName, reporting progress on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallback extends AbsCallback<File> {
    public FileCallback(String destFileDir, String destFileName) {
        target = new File(destFileDir, destFileName);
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
                // Posts progress after every read of up to 8 KB, whereas OkGo limits its progress
                // updates to an interval.
                GetRequest.post(() -> downloadProgress(progress));
            }
        }
        return target;
    }
}

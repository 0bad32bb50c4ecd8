package lib.editor.core.module.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/** A task of the frame tool: works on a picture off the main thread and hands back the result. */
public abstract class BaseDownloadTask extends AsyncTask<Bitmap, Void, Bitmap> {
}

// Stand-in for OkGo's download progress (com.lzy.okgo.model.Progress, not served).
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
    /** Share done, 0 to 1; 0 while the size is unknown. */
    public float fraction;
}

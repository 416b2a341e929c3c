/* Stand-in for OkGo's transfer progress (com.lzy.okgo.model.Progress). */
package com.lzy.okgo.model;

public class Progress {
    /** 0..1; stays 0 while the total size is unknown, 1 when done. */
    public float fraction;
    public long currentSize;
    /** -1 when the server sends no length. */
    public long totalSize;
}

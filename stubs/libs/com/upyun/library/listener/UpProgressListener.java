package com.upyun.library.listener;

/**
 * Stand-in for the UpYun upload SDK's progress callback.
 */
public interface UpProgressListener {
    void onRequestProgress(long bytesWrite, long contentLength);
}

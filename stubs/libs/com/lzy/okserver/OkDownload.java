/* Stand-in for OkServer's download manager (com.lzy.okserver.OkDownload): one task per tag while it runs. */
package com.lzy.okserver;

import com.lzy.okgo.request.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OkDownload {
    private static final Map<String, DownloadTask> TASKS = new HashMap<>();

    /** The task already kept for tag, or a new one that downloads with request. */
    public static synchronized DownloadTask request(String tag, Request<File, ? extends Request> request) {
        DownloadTask task = TASKS.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request);
            TASKS.put(tag, task);
        }
        return task;
    }

    public static synchronized void remove(String tag) {
        TASKS.remove(tag);
    }
}

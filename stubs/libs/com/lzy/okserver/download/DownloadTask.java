/*
 * Stand-in for OkServer's download task (com.lzy.okserver.download.DownloadTask): fetches the request
 * with OkGo's client into external storage's download/ folder (file named after the URL) and reports
 * onStart, onProgress and onFinish or onError to its listeners on the main thread. OkGo.cancelTag
 * with the task's tag stops it.
 */
package com.lzy.okserver.download;

import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadTask implements Callback {
    private static final int START = 0, PROGRESS = 1, FINISH = 2, ERROR = 3;

    private final String tag;
    private final Request<File, ? extends Request> request;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private boolean started;

    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        this.tag = tag;
        this.request = request;
    }

    /** Replaces the listener registered with the same tag. */
    public synchronized DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    /** Starts the download once; it runs on OkHttp's threads, where cancelTag can reach it. */
    public synchronized DownloadTask start() {
        if (!started) {
            started = true;
            report(START, new Progress(), null);
            OkGo.getInstance().getOkHttpClient().newCall(request.tag(tag).build()).enqueue(this);
        }
        return this;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        OkDownload.remove(tag);
        report(ERROR, new Progress(), null);
    }

    @Override
    public void onResponse(Call call, Response response) {
        Progress progress = new Progress();
        File file = null;
        try {
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " " + response.message());
            }
            List<String> segments = response.request().url().pathSegments();
            // Names the file from the URL's last path segment only, whereas OkServer first looks
            // at the Content-Disposition header.
            String name = segments.get(segments.size() - 1);
            File folder = new File(Environment.getExternalStorageDirectory(), "download");
            folder.mkdirs();
            file = new File(folder, name.isEmpty() ? "download" : name);
            progress.totalSize = response.body().contentLength();
            long reported = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (call.isCanceled()) {
                        throw new IOException("Canceled");
                    }
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    if (progress.totalSize > 0) {
                        progress.fraction = (float) progress.currentSize / progress.totalSize;
                    }
                    // Reports progress at most every 100 ms, where OkServer refreshes every 300
                    // ms.
                    if (System.currentTimeMillis() - reported >= 100) {
                        reported = System.currentTimeMillis();
                        report(PROGRESS, progress, null);
                    }
                }
            }
            progress.fraction = 1;
            progress.totalSize = progress.currentSize;
            report(PROGRESS, progress, null);
            report(FINISH, progress, file);
        } catch (IOException e) {
            // Deletes the partial file, so a later start begins from zero; OkServer keeps it and
            // resumes with a Range request.
            if (file != null) {
                file.delete();
            }
            report(ERROR, progress, null);
        } finally {
            response.close();
            // Drops the task when it ends, so OkDownload.request with this tag makes a new one;
            // OkServer keeps tasks until they are removed.
            OkDownload.remove(tag);
        }
    }

    /** Hands a copy of progress to every listener on the main thread. */
    private void report(final int event, Progress progress, final File file) {
        final Progress copy = new Progress();
        copy.fraction = progress.fraction;
        copy.currentSize = progress.currentSize;
        copy.totalSize = progress.totalSize;
        final List<DownloadListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners.values());
        }
        OkGo.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : targets) {
                    if (event == START) {
                        listener.onStart(copy);
                    } else if (event == PROGRESS) {
                        listener.onProgress(copy);
                    } else if (event == FINISH) {
                        listener.onFinish(file, copy);
                    } else {
                        listener.onError(copy);
                    }
                }
            }
        });
    }
}

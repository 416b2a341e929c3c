package com.upyun.library.common;

import android.os.Handler;
import android.os.Looper;

import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the UpYun upload SDK's engine (the storage service is not rebuilt): a form upload
 * copies the file into the folder "upyun" of the temporary directory, under its "save-key", and
 * answers, on the main thread and in the order of the calls, {"code":200,"url":save-key} or
 * {"code":400,"message":...}.
 */
public class UploadEngine {

    private static final UploadEngine INSTANCE = new UploadEngine();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File root = new File(System.getProperty("java.io.tmpdir"), "upyun");

    public static UploadEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores operator and password and sends nothing over the network; the UpYun SDK signs the
     * form with them and posts the file to the storage service.
     */
    public void formUpload(final File file, Map<String, Object> params, String operator, String password,
                           final UpCompleteListener completeListener, final UpProgressListener progressListener) {
        final Object saveKey = params.get("save-key");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String result;
                try {
                    if (saveKey == null) {
                        throw new IOException("save-key missing");
                    }
                    copy(file, new File(root, saveKey.toString()), progressListener);
                    success = true;
                    result = "{\"code\":200,\"message\":\"ok\",\"url\":" + JSONObject.quote(saveKey.toString()) + "}";
                } catch (IOException e) {
                    result = "{\"code\":400,\"message\":" + JSONObject.quote(e.toString()) + "}";
                }
                final boolean isSuccess = success;
                final String answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        completeListener.onComplete(isSuccess, answer);
                    }
                });
            }
        });
    }

    private void copy(File from, File to, final UpProgressListener progressListener) throws IOException {
        to.getParentFile().mkdirs();
        final long length = from.length();
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            long written = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                written += n;
                if (progressListener != null) {
                    final long done = written;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressListener.onRequestProgress(done, length);
                        }
                    });
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }
}

/*
 * Sums the bytes in one cache subdirectory on a background thread and hands the total to a
 * callback on the main thread. doInBackground walks the tree with calculateSize, and onPostExecute
 * delivers the result with flag 1.
 */
package com.cn.belrovio.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.utils.LogUtils;

import java.io.File;

/**
 * 描述： 计算大小线程
 */
public class GetSizeTask extends AsyncTask<Void, Long, Long> {
    private Context context;
    private OnCallBackListener<Long> onCallBackListener;

    public GetSizeTask(Context context, OnCallBackListener<Long> onCallBackListener) {
        this.context = context;
        this.onCallBackListener = onCallBackListener;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
    }

    @Override
    protected Long doInBackground(Void... voids) {
        long cacheSize;
        try {
            // The folder is a fixed-name subdirectory of the app's cache directory; if it does not
            // exist, calculateSize reports 0.
            File cacheDir = new File(context.getCacheDir(), "image_manager_disk_cache");
            LogUtils.e("file: " + cacheDir.getAbsolutePath());
            cacheSize = calculateSize(cacheDir);
        } catch (RuntimeException e) {
            cacheSize = 0;
            e.printStackTrace();
        }
        return cacheSize;
    }

    @Override
    protected void onPostExecute(Long cacheSize) {
        // onPostExecute runs on the main thread, so the callback may touch views.
        if (onCallBackListener != null)
            onCallBackListener.onCallBack(1, cacheSize);
    }

    /**
     * Recursively adds up file lengths. For example, a folder holding files of 100 and 200 bytes
     * plus a subfolder with one 50-byte file gives 350.
     */
    private static long calculateSize(File f) {
        if (f == null) {
            return 0;
        }
        long size = 0;
        if (f.isDirectory()) {
            File[] subFiles = f.listFiles();
            // listFiles returns null when the directory cannot be read, and such a folder counts
            // as 0.
            if (subFiles != null) {
                for (File subFile : subFiles) {
                    size += calculateSize(subFile);
                }
            }
        } else {
            size = f.length();
        }
        return size;
    }
}

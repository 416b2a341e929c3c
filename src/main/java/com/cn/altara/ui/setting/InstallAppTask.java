/*
 * Downloads an app package in the background, shows its progress in a status-bar notification, and
 * on success opens the system package installer for the file. The constructor posts notification
 * 11, and onProgressUpdate and onPostExecute later update and cancel that same id. doInBackground
 * starts the download and blocks on a latch until the listener reports finish or error. The
 * listener's outcome reaches onPostExecute through mCacheFile: the downloaded file on success, or
 * null on error.
 */
package com.cn.altara.ui.setting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.NotificationCompat;

import com.cn.belrovio.http.callback.DownListener;
import com.cn.belrovio.utils.LogUtils;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class InstallAppTask extends AsyncTask<Void, Integer, Boolean> {

    private Context mContext;
    private String mUrl;
    /**
     * Starts as temp.apk in the cache directory. It is overwritten by the listener with the
     * downloaded file, or with null on error, and that value decides success.
     */
    private File mCacheFile;
    private NotificationCompat.Builder nBuilder;
    private NotificationManager notificationManager;
    /**
     * Last percentage pushed to the notification, so unchanged values are not re-posted.
     */
    private int progress = 0;

    public InstallAppTask(Context mContext, String url) {
        this.mContext = mContext;
        this.mUrl = url;
        mCacheFile = new File(mContext.getCacheDir(), "temp.apk");

        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        //初始化任务栏进度条
        nBuilder = new NotificationCompat.Builder(mContext);
        nBuilder.setContentTitle("萌兽派app升级")
                .setContentText("已下载" + progress + "%")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(), 0));
        Notification notification = nBuilder.build();
        // FLAG_NO_CLEAR keeps the user from swiping the progress notification away. It is removed
        // only by the cancel in onPostExecute.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(11, notification);
    }

    /**
     * 该方法在子线程
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean isSuccess = false;
        try {
            // A count of one means a single finish or error callback releases the waiting
            // background thread.
            final CountDownLatch downloaded = new CountDownLatch(1);
            GetRequest<File> getRequest = OkGo.get(mUrl);
            OkDownload.request(mUrl, getRequest)
                    .register(new DownListener(mUrl) {
                        @Override
                        public void onProgress(Progress progress) {
                            // A fraction of 0.4237 is published as 42. The integer cast truncates.
                            publishProgress((int) (progress.fraction * 100));
                        }

                        @Override
                        public void onFinish(File file, Progress progress) {
                            mCacheFile = file;
                            downloaded.countDown();
                        }

                        @Override
                        public void onError(Progress progress) {
                            mCacheFile = null;
                            downloaded.countDown();
                        }
                    })
                    .start();

            // the listener is called on the main thread once the download has ended
            downloaded.await();
            // Success is judged only by whether the listener left a file, since onError sets
            // mCacheFile to null.
            isSuccess = mCacheFile != null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 该方法在主线程
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The null check covers a Boolean result that is never unboxed from null.
        if (result != null && result) {
            install(mCacheFile.getAbsolutePath());
        } else {
            ToastUtil.toast("下载新版本失败");
        }
        notificationManager.cancel(11);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * 该方法在主线程
     */
    @Override
    protected void onProgressUpdate(final Integer... progress) {
        super.onProgressUpdate(progress);
        // Progress is published on every download callback, but the notification is rebuilt only
        // when the whole percentage changes, for example from 42 to 43.
        if (this.progress != progress[0]) {
            this.progress = progress[0];
            LogUtils.e("onProgressUpdate", "progress: " + this.progress);
            nBuilder.setContentText("已下载" + this.progress + "%");
            notificationManager.notify(11, nBuilder.build());
        }
    }

    /**
     * 安装apk
     */
    private void install(String apkPath) {
        // The chmod runs before the installer is started, so the cache file is world-readable when
        // the installer reads it through the file URI.
        chmod("644", apkPath);  //改变权限，所有者读写，其他用户只读
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because mContext may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    //修改安装包权限
    private void chmod(String permission, String path) {
        try {
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            // exec starts chmod as a separate process and does not wait for it. Only an
            // IOException from launching it is caught.
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

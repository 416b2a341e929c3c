/*
 * Backs the settings screen: cache size and clearing, update checking and downloading, an about
 * page, and logout. On creation a GetSizeTask shows the cache size and checkUpdate fetches the
 * server's version info once, storing it in checkUpdateRes. Later taps reuse that stored response:
 * a tap opens the update dialog only when the server version is newer, and a long press opens it
 * regardless. Confirming the dialog downloads the package through OkDownload while a
 * ProgressDialog shows progress, then hands the file to SystemUtil.installApp.
 */
package com.cn.altara.ui.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.DownListener;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.loader.GetSizeTask;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.SystemUtil;
import com.cn.belrovio.utils.UIUtils;
import com.cn.altara.R;
import com.cn.altara.dialog.CommonMsgDialog;
import com.cn.altara.dialog.UpdateDialog;
import com.cn.altara.entity.CheckUpdateRes;
import com.cn.altara.event.LogoutEvent;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.utils.UriUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置界面
 */

public class SettingActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    /**
     * Kept so onDestroy can cancel it if the size calculation is still running.
     */
    private GetSizeTask getSizeTask;
    private Thread clearCacheThread;
    /**
     * Null until the first check succeeds. While it is null, every checkUpdate call makes a new
     * request instead of opening the dialog.
     */
    private CheckUpdateRes checkUpdateRes;

    @BindView(R.id.tv_cache_size)
    TextView tvCacheSize;
    @BindView(R.id.tv_update)
    TextView tvUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);

        getSizeTask = new GetSizeTask(this, new OnCallBackListener<Long>() {
            @Override
            public void onCallBack(int code, Long sizeLong) {
                // The byte count becomes megabytes rounded to two decimals, so 1,572,864 bytes
                // gives 1.5 and shows as "1.5M".
                float size = Math.round(((float) sizeLong / 1024 / 1024) * 100) / 100f;
                tvCacheSize.setText(size + "M");
            }
        });
        getSizeTask.execute();
        checkUpdate(false);
        findViewById(R.id.tv_update).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                checkUpdate(true);
                return true; // consumed: no click follows to open a second dialog
            }
        });
    }

    private void logout() {
        // Clearing the saved user and posting LogoutEvent lets other screens react before this one
        // closes.
        spManager.saveUser(null);
        EventBus.getDefault().post(new LogoutEvent());
        finish();
    }

    private void clearCache() {
        if (clearCacheThread == null) {
            loadingDialog.show();
            clearCacheThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Glide's clearDiskCache must not run on the main thread, which is why it
                        // runs inside this new thread.
                        Glide.get(getThisActivity()).clearDiskCache();
                        // The dialog is dismissed and "0.0M" shown after a fixed 1200 ms delay.
                        // The shown size is set directly and not recalculated.
                        UIUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                tvCacheSize.setText("0.0M");
                            }
                        }, 1200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        clearCacheThread.start();
        clearCacheThread = null; // a thread starts once: the next clear makes its own
    }

    private void checkUpdate(boolean isInstall) {
        if (checkUpdateRes != null) {
            // With isInstall true, as from a long press, the dialog opens even when the app is
            // already current. checkV is parsed as an integer version code, so a non-numeric value
            // throws NumberFormatException.
            if (isInstall || Integer.parseInt(checkUpdateRes.checkV) > SystemUtil.getAppVersionCode(getThisActivity())) {
                showUpdateDialog();
            }
        } else {
            loadingDialog.show();
            HttpManager.request(UriUtils.checkUpdate(), new HttpResponseListener<CheckUpdateRes>() {
                @Override
                public void onSucceed(CheckUpdateRes response) {
                    // Only the label is updated here. The dialog waits for a later tap, once the
                    // response has been stored.
                    if (Integer.parseInt(response.checkV) > SystemUtil.getAppVersionCode(getThisActivity())) {
                        tvUpdate.setText("有新版本, 点击更新");
                    } else {
                        tvUpdate.setText("已是最新版本");
                    }
                    checkUpdateRes = response;
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    private void showUpdateDialog() {
        // checkF equal to 1 marks a forced update. The dialog gets the negation and downloadApp
        // gets the flag itself.
        new UpdateDialog(getThisActivity(), checkUpdateRes.checkF != 1, checkUpdateRes.checkUC, new OnCallBackListener<String>() {
            @Override
            public void onCallBack(int code, String s) {
                downloadApp(checkUpdateRes.checkF == 1, checkUpdateRes.checkUrl);
            }
        }).show();
    }

    //下载APP
    private void downloadApp(final boolean isForce, final String appUrl) {
        GetRequest<File> getRequest = OkGo.get(appUrl);
        OkDownload.request(appUrl, getRequest)
                .register(new DownListener(appUrl) {

                    @Override
                    public void onStart(Progress progress) {
                        progressDialog = new ProgressDialog(getThisActivity());
                        progressDialog.setMax(100);
                        progressDialog.setMessage("正在更新...");
                        // For a forced update, back and outside taps cannot dismiss the dialog and
                        // no cancel button is added, so the user must wait for the download.
                        progressDialog.setCancelable(!isForce);
                        progressDialog.setCanceledOnTouchOutside(!isForce);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        if (!isForce) {
                            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The request is cancelled by its tag, the URL, which is the
                                    // tag the download was registered with.
                                    OkGo.getInstance().cancelTag(appUrl);
                                    progressDialog.dismiss();
                                }
                            });
                        }
                        progressDialog.show();
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        // The two factors of 100 cancel out, so a fraction of 0.4567 becomes 45.67
                        // and is truncated to 45 on the 0–100 scale.
                        progressDialog.setProgress((int) (progress.fraction * 100 * 100 / 100));
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        progressDialog.dismiss();
                        // Installation is delegated to SystemUtil, unlike InstallAppTask, which
                        // builds its own installer intent.
                        SystemUtil.installApp(getThisActivity(), file.getAbsolutePath());
                    }
                })
                .start();
    }

    @Override
    @OnClick({R.id.iv_back, R.id.tv_update, R.id.rl_clear_cache, R.id.rl_about, R.id.btv_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_update:
                // A plain tap passes false, so it opens the dialog only when the stored server
                // version is newer, or it starts a fresh check if no response is stored yet.
                checkUpdate(false);
                break;
            case R.id.rl_clear_cache:
                // Clearing runs only after the user confirms in the dialog, and logging out below
                // works the same way.
                new CommonMsgDialog(this, "确认清除缓存？", "", new OnCallBackListener<String>() {
                    @Override
                    public void onCallBack(int code, String s) {
                        clearCache();
                    }
                }).show();
                break;
            case R.id.rl_about:
                WebViewActivity.start(this, "https://app.example/static/about.html");
                break;
            case R.id.btv_logout:
                new CommonMsgDialog(this, "确认退出登录？", "", new OnCallBackListener<String>() {
                    @Override
                    public void onCallBack(int code, String s) {
                        logout();
                    }
                }).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearCacheThread = null;
        if (getSizeTask != null) {
            // Cancelling with interruption stops a size calculation still running after the screen
            // closes.
            getSizeTask.cancel(true);
        }

    }
}

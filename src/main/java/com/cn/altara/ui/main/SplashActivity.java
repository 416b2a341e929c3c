/*
 * Shows a splash image, asks for storage read and write permissions, reports the device token for
 * a logged-in user, and after 2.8 seconds opens either the main screen or the guide screen.
 * onCreate sets the layout and starts the permission request. onPostCreate sends the device upload
 * and schedules the jump, which picks its target from the stored flag "key_has_show_splash_guide"
 * read through spManager. The permission results only ever open a settings dialog; they never hold
 * back or cancel the timed jump.
 */
package com.cn.altara.ui.main;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.SystemUtil;
import com.cn.belrovio.utils.UIUtils;
import com.cn.altara.R;
import com.cn.altara.utils.UriUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        ImageView ivSplash = (ImageView) findViewById(R.id.iv_splash);
        ivSplash.setBackgroundResource(R.drawable.bg_splash);

        // 申请权限
        requestPermissions();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        uploadDevice();

        // The jump is scheduled here, apart from the permission callbacks, so it fires 2800 ms
        // after onPostCreate whether or not the user has answered the permission prompt.
        UIUtils.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isFinishing()) return; // left with back during the delay
                // 已看过引导页则直接进入首页
                if (spManager.getBoolean("key_has_show_splash_guide")) {
                    pageJumpHelper.goToOthersF(MainActivity.class);
                } else {
                    pageJumpHelper.goToOthersF(GuideActivity.class);
                }
            }
        }, 2800);
    }

    /**
     * 申请权限
     */
    private void requestPermissions() {
        // Both storage permissions are requested together under request code 1000; one callback
        // handles the outcome for the whole pair.
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        AndPermission.with(this)
                .requestCode(1000)
                .permission(permissions)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // Successfully.
                        boolean has = AndPermission.hasPermission(getThisActivity(), grantPermissions);
                        // Success is checked again with hasPermission on the granted list; if that
                        // check fails, the settings dialog opens with the same request code.
                        if (!has) {
                            AndPermission.defaultSettingDialog(getThisActivity(), requestCode)
                                    .setTitle("权限申请失败")
                                    .setMessage("您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！")
                                    .setPositiveButton("好，去设置").show();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // Failure.
                        if (AndPermission.hasAlwaysDeniedPermission(getThisActivity(), deniedPermissions)) {
                            // The settings dialog opens only when a denied permission is marked
                            // always denied, since the system prompt will not be shown again for
                            // it; this dialog uses code 10001, not the request code 1000.
                            AndPermission.defaultSettingDialog(getThisActivity(), 10001)
                                    .setTitle("权限申请失败")
                                    .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                                    .setPositiveButton("好，去设置").show();
                        }
                    }
                })
                .start();
    }

    /**
     * 上传设备token
     */
    private void uploadDevice() {
        // The upload is sent only when a user is logged in and a non-empty device token is stored;
        // otherwise nothing is sent.
        if (spManager.isLogin() && !TextUtils.isEmpty(spManager.getDeviceToken())) {
            // Sends the user uuid, the device token and the app version name, with a null
            // listener, so the reply is not handled here.
            HttpManager.request(UriUtils.uploadDevice(spManager.getUser().uuid, spManager.getDeviceToken(), SystemUtil.getAppVersionName(this)), null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows the failed-recharge screen, whose one button phones a customer-service number. The number
 * is read from stored preferences when the screen is created. A click with an empty number only
 * shows a toast; otherwise the CALL_PHONE permission is requested through AndPermission, and
 * PhoneUtil.call dials once that permission is held.
 */
package com.cn.altara.ui.vip;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.utils.PhoneUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.altara.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * @Description 充值失败页面
 */
public class RechargeFailedActivity extends BaseActivity {

    /**
     * Service number read from preferences under key_tel_phone; it may be null or empty, which the
     * click handler checks before requesting permission.
     */
    private String telPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_failed);

        this.telPhone = spManager.getString("key_tel_phone");

        findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(telPhone)) {
                    requestPermissions();
                } else {
                    ToastUtil.toast("客服电话null");
                }
            }
        });

    }

    /**
     * Requests CALL_PHONE with request code 1000; each callback dials only after confirming the
     * permission is really held.
     */
    private void requestPermissions() {
        final String[] callPermissions = new String[]{"android.permission.CALL_PHONE"};
        AndPermission.with(this).requestCode(1000).permission(callPermissions)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                        // Even on success the granted list is checked again; if the permission is
                        // not held, a dialog offers to open the app's settings, reusing the
                        // incoming request code.
                        if (AndPermission.hasPermission(getThisActivity(), grantedPermissions)) {
                            PhoneUtil.call(getThisActivity(), telPhone);
                        } else {
                            // 提示去设置页面授权
                            AndPermission.defaultSettingDialog(getThisActivity(), requestCode)
                                    .setTitle("权限申请失败")
                                    .setMessage("您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！")
                                    .setPositiveButton("好，去设置")
                                    .show();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // On denial the permission is checked directly, since it may already be
                        // held; if so, the call goes ahead anyway.
                        if (AndPermission.hasPermission(getThisActivity(), callPermissions)) {
                            PhoneUtil.call(getThisActivity(), telPhone);
                        } else {
                            // The settings dialog appears only when the denial is permanent; an
                            // ordinary denial ends silently, and tapping the button again asks
                            // again.
                            if (AndPermission.hasAlwaysDeniedPermission(getThisActivity(), deniedPermissions)) {
                                // 提示去设置页面授权
                                AndPermission.defaultSettingDialog(getThisActivity(), 10001)
                                        .setTitle("权限申请失败")
                                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                                        .setPositiveButton("好，去设置")
                                        .show();
                            }
                        }
                    }
                }).start();
    }

}

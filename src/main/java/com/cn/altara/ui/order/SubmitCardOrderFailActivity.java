/*
 * Shows a failure screen whose single button phones a support number read from preferences under
 * "key_tel_phone". The call is placed only after AndPermission confirms the CALL_PHONE permission.
 * An empty number produces a toast instead of a permission request.
 */
package com.cn.altara.ui.order;

import android.Manifest;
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

public class SubmitCardOrderFailActivity extends BaseActivity {
    private String telPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_failed);

        // The number is read once at creation, so a later change in preferences is not seen by
        // this screen.
        telPhone = spManager.getString("key_tel_phone");
        findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(telPhone)) {
                    requestPermissions();
                }else{
                    ToastUtil.toast("客服电话null");
                }
            }
        });
    }

    private void requestPermissions() {
        // The callback captures this array so onFailed can recheck the full requested set rather
        // than only the denied list.
        String[] callPermissions = new String[]{Manifest.permission.CALL_PHONE};
        // Request code 1000 goes to AndPermission, which passes it back to the callback; onSucceed
        // reuses it for its settings dialog.
        AndPermission.with(this)
                .requestCode(1000)
                .permission(callPermissions)
                .callback(new PermissionListener() {
                    // A success callback is not trusted on its own. The granted list is checked
                    // again, and if it is not actually held, the settings dialog opens instead of
                    // a call.
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // 申请的时候用户已经同意了。
                        if (AndPermission.hasPermission(getThisActivity(), grantPermissions)) {
                            // 如果所有的权限都授予了, 权限全部申请成功。
                            PhoneUtil.call(getThisActivity(), telPhone);
                        } else {
                            AndPermission
                                    .defaultSettingDialog(getThisActivity(), requestCode)
                                    .setTitle("权限申请失败")
                                    .setMessage("您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！")
                                    .setPositiveButton("好，去设置")
                                    .show();
                        }
                    }

                    // Denial is checked against the requested permission again, and the call still
                    // goes ahead if it is held.
                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // 申请的时候用户拒绝了。
                        if (AndPermission.hasPermission(getThisActivity(), callPermissions)) {
                            // 如果所有的权限都授予了, 权限全部申请成功。
                            PhoneUtil.call(getThisActivity(), telPhone);
                        } else {
                            // The settings dialog appears only when the denial is permanent, and
                            // it uses request code 10001. A plain denial ends silently, so the
                            // user can tap again.
                            if (AndPermission.hasAlwaysDeniedPermission(getThisActivity(), deniedPermissions)) {
                                AndPermission
                                        .defaultSettingDialog(getThisActivity(), 10001)
                                        .setTitle("权限申请失败")
                                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                                        .setPositiveButton("好，去设置")
                                        .show();
                            }
                        }
                    }
                })
                .start();
    }
}

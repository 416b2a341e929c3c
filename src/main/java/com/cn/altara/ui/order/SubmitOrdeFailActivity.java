/*
 * Shows the failure screen for a submitted order, with an optional message and two buttons.
 * start() packs the message under "key_data" and opens the screen. The retry button simply
 * finishes with RESULT_OK. The contact button phones the preference-stored support number after
 * the same CALL_PHONE permission flow used by the card failure screen.
 */
package com.cn.altara.ui.order;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.utils.PhoneUtil;
import com.cn.altara.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class SubmitOrdeFailActivity extends BaseActivity {
    /**
     * Static entry point, so callers need not know the bundle key the screen reads.
     */
    public static void start(BaseActivity baseActivity, String failedMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("key_data", failedMessage);
        baseActivity.pageJumpHelper.goToOthers(SubmitOrdeFailActivity.class, bundle);
    }

    private String failedMessage;

    @Override
    protected void initIntentData(Bundle bundle) {
        failedMessage = bundle.getString("key_data");
    }

    private String telPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order_fail);

        telPhone = spManager.getString("key_tel_phone");
        // An empty or missing message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(failedMessage)) {
            ((TextView) findViewById(R.id.tv_message)).setText(failedMessage);
        }
        findViewById(R.id.tv_reset_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a stored number, no listener is attached, so tapping the contact button does
        // nothing rather than showing a toast.
        if (!TextUtils.isEmpty(telPhone)) {
            findViewById(R.id.tv_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPermissions();
                }
            });
        }

    }

    private void requestPermissions() {
        String[] callPermissions = new String[]{Manifest.permission.CALL_PHONE};
        // onSucceed checks the granted list again, and onFailed checks the requested permission
        // again. Both place the call when it is held. Otherwise a settings dialog opens: always
        // after onSucceed, but after onFailed only for a permanent denial, with code 10001.
        AndPermission.with(this).requestCode(1000).permission(callPermissions).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                // 申请的时候用户已经同意了。
                if (AndPermission.hasPermission(getThisActivity(), grantPermissions)) {
                    // 如果所有的权限都授予了, 权限全部申请成功。
                    PhoneUtil.call(getThisActivity(), telPhone);
                } else {
                    AndPermission.defaultSettingDialog(getThisActivity(), requestCode).setTitle("权限申请失败").setMessage("您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！").setPositiveButton("好，去设置").show();
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                // 申请的时候用户拒绝了。
                if (AndPermission.hasPermission(getThisActivity(), callPermissions)) {
                    // 如果所有的权限都授予了, 权限全部申请成功。
                    PhoneUtil.call(getThisActivity(), telPhone);
                } else {
                    if (AndPermission.hasAlwaysDeniedPermission(getThisActivity(), deniedPermissions)) {
                        AndPermission.defaultSettingDialog(getThisActivity(), 10001).setTitle("权限申请失败").setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！").setPositiveButton("好，去设置").show();
                    }
                }
            }
        }).start();
    }

    @Override
    public void finish() {
        // The retry button ends here too, so the caller sees RESULT_OK whether the user retries or
        // leaves through finish().
        setResult(RESULT_OK);
        super.finish();
    }
}

/*
 * Confirms a VIP payment for an order with an SMS code sent to the logged-in user's phone.
 * show(orderCode) sets the order, clears the code box and, once RECEIVE_SMS is held, registers a
 * receiver that types incoming codes into the box; onStop unregisters it, so each show registers
 * afresh. The send button requests a code and starts a one-second Handler countdown kept in
 * countDownTime, whose resting value of 60000 also tells the text watcher that no countdown is
 * running. Submitting posts the code with the user's uuid and the order, and on success reports
 * back and closes.
 */
package com.cn.altara.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.listener.TextWatcherListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.receiver.MySmsReceiver;
import com.cn.belrovio.utils.LogUtils;
import com.cn.altara.R;
import com.cn.altara.entity.BaseRes;
import com.cn.altara.utils.UriUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class VipPayDialog extends Dialog implements View.OnClickListener {
    private BaseActivity activity;

    private EditText etCode;
    private TextView tvSendCode;
    private TextView tvSubmit;

    /**
     * Milliseconds left on the resend countdown, with 60000 meaning idle; the handler lowers it by
     * 1000 per tick and restores 60000 when it reaches zero.
     */
    private long countDownTime =60*1000;
    private String phone;
    private String orderCode;

    private OnCallBackListener onVipPaySuccessListener;

    private MySmsReceiver mReceiver;

    public VipPayDialog(BaseActivity context, String orderCode,OnCallBackListener onVipPaySuccessListener) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dialog_vip_pay);

        setCanceledOnTouchOutside(false);

        activity = context;
        this.orderCode = orderCode;
        this.onVipPaySuccessListener=onVipPaySuccessListener;

        // Masks the middle of the number as the first three characters, six asterisks, then
        // everything from index 9, so 13812345678 shows as 138******78; the number needs at least
        // nine characters or substring throws.
        phone = activity.spManager.getUser().phone;
        ((TextView) findViewById(R.id.tv_phone)).setText(phone.substring(0,3)+"******"+phone.substring(9));

        etCode = findViewById(R.id.et_code);
        tvSendCode = findViewById(R.id.tv_send_code);
        tvSubmit = findViewById(R.id.tv_submit);
        tvSendCode.setOnClickListener(this);
        // The watcher enables submit only while the box holds text, and re-enables the send button
        // whenever the countdown is idle.
        etCode.addTextChangedListener(mTextWatcherListener);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

    }

    /**
     * 发送验证码
     */
    private void sendSmsCode() {
        activity.loadingDialog.show();
        HttpManager.request(UriUtils.smsCode(7, phone, activity.spManager.getDeviceToken(), orderCode), new HttpResponseListener() {
            @Override
            public void onStart() {
                // Disabled before the request goes out so it can't be sent twice; after success
                // the countdown keeps it disabled, otherwise it comes back only when the text
                // watcher sees an idle countdown.
                tvSendCode.setEnabled(false);
            }

            @Override
            public void onSucceed(BaseRes response) {
                // The first message is handled at once, so the label shows 59s straight away and
                // further ticks follow every second.
                timerHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFinish() {
                activity.loadingDialog.dismiss();
            }
        });
    }

    private void requestPermissions() {
        String[] smsPermissions=new String[]{Manifest.permission.RECEIVE_SMS};
        AndPermission.with(activity).requestCode(1000)
                .permission(smsPermissions).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                if (AndPermission.hasPermission(activity, grantPermissions)) {
                    registerSmsReceiver();
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                LogUtils.e("deniedPermissions: " + deniedPermissions);
                // Even on the failure path the receiver is registered if RECEIVE_SMS is in fact
                // held, so autofill can still work.
                if (AndPermission.hasPermission(activity, smsPermissions)) {
                    registerSmsReceiver();
                }
            }
        }).start();
    }

    /**
     * 动态注册广播接收者
     */
    private void registerSmsReceiver() {
        // The null check keeps the receiver from being registered twice; onStop sets it back to
        // null so the next show can register again.
        if (mReceiver == null) {
            mReceiver = new MySmsReceiver(new OnCallBackListener<String>() {
                @Override
                public void onCallBack(int status, String result) {
                    // Setting the text fires the text watcher, which enables submit; the user
                    // still has to press it.
                    etCode.setText(result);
                }
            });
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            // The top of the priority range an IntentFilter accepts, so this receiver runs early
            // among ordered SMS receivers.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            activity.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * 验证短信验证码
     */
    private void vipPay() {
        activity.loadingDialog.show();
        // The code is read from the box at call time; onClick only calls this when the box is not
        // empty.
        HttpManager.request(UriUtils.vipPay(activity.spManager.getUser().uuid, etCode.getText().toString(),orderCode), new HttpResponseListener<BaseRes>() {
            @Override
            public void onSucceed(BaseRes response) {
                if(onVipPaySuccessListener!=null){
                    onVipPaySuccessListener.onCallBack(1,1);
                }
                dismiss();
            }

            @Override
            public void onFailed(String message) {
                super.onFailed(message);
            }

            @Override
            public void onFinish() {
                activity.loadingDialog.dismiss();
            }
        });
    }


    /**
     * Reuses the dialog for another order: the code box is cleared and the receiver requested
     * before the dialog appears.
     */
    public void show(String orderCode) {
        this.orderCode=orderCode;
        etCode.setText(null);
        requestPermissions();
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit://提交
                if (!TextUtils.isEmpty(etCode.getText())) {
                    vipPay();
                }
                break;
            case R.id.tv_send_code://发送短信验证码
                sendSmsCode();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    protected void onStop() {
        // Unregistering here pairs with the registration made from show; any exception from it is
        // printed rather than thrown.
        super.onStop();
        try {
            if (mReceiver != null) {
                activity.unregisterReceiver(mReceiver);
                mReceiver=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证码获取计时器
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick subtracts a second first, so from 60000 the first tick shows 59s and the
            // sixtieth tick reaches 0, re-enables the button and restores 60000.
            countDownTime -= 1000;
            if (countDownTime > 0) {
                tvSendCode.setEnabled(false);
                tvSendCode.setText("重新获取(" + countDownTime / 1000 + "s)");
                timerHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                tvSendCode.setEnabled(true);
                tvSendCode.setText("发送验证码");
                countDownTime = 60 * 1000;
            }
        }
    };

    /**
     * 输入框变化监听
     */
    private TextWatcherListener mTextWatcherListener = new TextWatcherListener() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Exactly 60000 means no countdown is running, so a send button left disabled by a
            // failed request is turned back on here.
            if (countDownTime == 60*1000) {
                tvSendCode.setEnabled(true);
            }
            if (TextUtils.isEmpty(etCode.getText())) {
                tvSubmit.setEnabled(false);
            } else {
                tvSubmit.setEnabled(true);
            }
        }
    };
}

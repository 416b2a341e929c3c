/*
 * Signs up a new account by phone number, SMS code and password. One text watcher re-checks all
 * three fields on every edit. It enables the send-code link only for an 11-character phone
 * starting with "1", and enables submit only when the code and password are also non-empty.
 * Sending a code either opens the login guide, when the response has jump == 1, or starts a
 * one-second countdown on timerHandler that keeps the send link disabled for 60 seconds. An SMS
 * receiver, registered once RECEIVE_SMS is held, writes the incoming code into the code field, and
 * a successful register saves the user and opens profile completion.
 */
package com.cn.altara.ui.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.listener.TextWatcherListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.receiver.MySmsReceiver;
import com.cn.belrovio.utils.LogUtils;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.belrovio.view.BorderTextView;
import com.cn.altara.R;
import com.cn.altara.entity.SendSmsCodeRes;
import com.cn.altara.entity.User;
import com.cn.altara.entity.UserDetailRes;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.utils.UriUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RegisterActivity extends BaseActivity {

    @BindView(R.id.et_phone)
    EditText etPhone;

    @BindView(R.id.et_code)
    EditText etCode;

    @BindView(R.id.tv_send_code)
    TextView tvSendCode;

    @BindView(R.id.et_psw)
    EditText etPsw;

    @BindView(R.id.btv_submit)
    BorderTextView btvSubmit;

    @BindView(R.id.iv_register)
    ImageView ivRegister;

    /**
     * Phone number handed in by the caller; it is only used to prefill the phone field.
     */
    private String phone;

    private MySmsReceiver mReceiver;

    /**
     * Remaining countdown in milliseconds. The value 60000 doubles as the idle marker: the text
     * watcher only re-enables the send link while the counter equals it, so typing cannot cut a
     * running countdown short.
     */
    private long countDownTime = 60000L;

    /**
     * Each message takes one second off and reschedules itself. After the first message from 60000
     * the link reads 重新获取(59s), then 58s, and so on; at 0 the link is enabled again and the
     * counter is reset to 60000 for the next send.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countDownTime -= 1000;
            if (countDownTime > 0) {
                tvSendCode.setEnabled(false);
                tvSendCode.setText("重新获取(" + String.valueOf(countDownTime / 1000) + "s)");
                timerHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                tvSendCode.setEnabled(true);
                tvSendCode.setText("发送验证码");
                countDownTime = 60000L;
            }
        }
    };

    @Override
    protected void initIntentData(Bundle bundle) {
        // Supplies the number that onCreate shows in the phone field when it is non-empty.
        phone = bundle.getString("key_tel_phone");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        if (!TextUtils.isEmpty(phone)) {
            etPhone.setText(phone);
        }
        // The agreement checkbox starts ticked; submit refuses to register while it is unticked.
        ivRegister.setSelected(true);
        initListener();
        // The permission request comes last; its callbacks register the SMS receiver that fills
        // the code field.
        requestPermissions();
    }

    private void initListener() {
        // One shared watcher on all three fields, so any edit re-evaluates the whole form.
        etPhone.addTextChangedListener(mTextWatcherListener);
        etCode.addTextChangedListener(mTextWatcherListener);
        etPsw.addTextChangedListener(mTextWatcherListener);
    }

    private TextWatcherListener mTextWatcherListener = new TextWatcherListener() {
        @Override
        public void afterTextChanged(Editable s) {
            // The phone must be exactly 11 characters and begin with "1". For example, "12345" or
            // "23800000000" disables both the send link and submit.
            if (TextUtils.isEmpty(etPhone.getText())
                    || etPhone.getText().length() != 11
                    || !etPhone.getText().toString().startsWith("1")) {
                tvSendCode.setEnabled(false);
                // The colour check skips the invalidate when the stroke already has the disabled
                // colour. The clickable flag, not the colour, is what actually blocks submit.
                if (btvSubmit.getStrokeColor() != Color.parseColor("#d9d9d9")) {
                    btvSubmit.setStrokeColor(Color.parseColor("#d9d9d9"));
                    btvSubmit.invalidate();
                }
                btvSubmit.setClickable(false);
            } else {
                // Sending is only re-enabled when no countdown is running, that is while the
                // counter is still at its full 60000.
                if (countDownTime == 60000L) {
                    tvSendCode.setEnabled(true);
                }
                // Submit needs a code and a password as well as a valid phone.
                if (TextUtils.isEmpty(etCode.getText())
                        || TextUtils.isEmpty(etPsw.getText())) {
                    if (btvSubmit.getStrokeColor() != Color.parseColor("#d9d9d9")) {
                        btvSubmit.setStrokeColor(Color.parseColor("#d9d9d9"));
                        btvSubmit.invalidate();
                    }
                    btvSubmit.setClickable(false);
                } else {
                    if (btvSubmit.getStrokeColor() != Color.parseColor("#ff7252")) {
                        btvSubmit.setStrokeColor(Color.parseColor("#ff7252"));
                        btvSubmit.invalidate();
                    }
                    btvSubmit.setClickable(true);
                }
            }
        }
    };

    @Override
    @OnClick({R.id.iv_register, R.id.tv_deal, R.id.tv_send_code, R.id.iv_back, R.id.btv_submit})
    public void onClick(View v) {
        // Single handler for every view listed in @OnClick, dispatched by view id.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_send_code:
                sendSmsCode();
                break;

            case R.id.iv_register:
                // Toggles the agreement checkbox; its selected state is the consent flag checked
                // on submit.
                ivRegister.setSelected(!ivRegister.isSelected());
                break;

            case R.id.tv_deal:
                WebViewActivity.startDogWhereDeal(this);
                break;

            case R.id.btv_submit:
                // Submit does nothing when the password is empty. With a password, it still shows
                // a toast instead of registering while the agreement is unticked.
                if (!TextUtils.isEmpty(etPsw.getText())) {
                    if (!ivRegister.isSelected()) {
                        ToastUtil.toast("请同意相关用户协议哦！");
                    } else {
                        register();
                    }
                }
                break;
        }
    }

    /**
     * Requests an SMS code for the trimmed phone, with type 1 and the device token. The link is
     * disabled as soon as the request starts. On success with jump == 1 the login guide opens with
     * request code 1001 instead of a countdown; otherwise the countdown begins.
     */
    private void sendSmsCode() {
        loadingDialog.show();
        HttpManager.request(UriUtils.smsCode(1, etPhone.getText().toString().trim(), spManager.getDeviceToken()),
                new HttpResponseListener<SendSmsCodeRes>() {
                    @Override
                    public void onStart() {
                        tvSendCode.setEnabled(false);
                    }

                    @Override
                    public void onSucceed(SendSmsCodeRes response) {
                        if (response.jump == 1) {
                            GuideLogRegActivity.guideLogin(getThisActivity(), etPhone.getText().toString().trim(), 1001);
                        } else {
                            // Kicks off the countdown; timerHandler then reschedules itself each
                            // second.
                            timerHandler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });
    }

    private void requestPermissions() {
        // Both callbacks re-check the permission itself before registering, so the receiver is
        // registered whenever RECEIVE_SMS is held, whichever callback runs.
        final String[] smsPermissions = {"android.permission.RECEIVE_SMS"};
        AndPermission.with(getThisActivity())
                .requestCode(1000)
                .permission(smsPermissions)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        if (AndPermission.hasPermission(getThisActivity(), grantPermissions)) {
                            registerSmsReceiver();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        LogUtils.e("deniedPermissions: " + deniedPermissions);
                        // Even after a reported failure the permission may be held, so it is
                        // checked again.
                        if (AndPermission.hasPermission(getThisActivity(), smsPermissions)) {
                            registerSmsReceiver();
                        }
                    }
                })
                .start();
    }

    /**
     * Registers the receiver at most once, guarded by mReceiver being null. Its callback puts the
     * received result text into the code field.
     */
    private void registerSmsReceiver() {
        if (null == mReceiver) {
            mReceiver = new MySmsReceiver(new OnCallBackListener<String>() {
                @Override
                public void onCallBack(int code, String result) {
                    etCode.setText(result);
                }
            });
            final IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            // Priority 1000 puts this receiver high among the SMS_RECEIVED listeners.
            filter.setPriority(1000);
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Sends the trimmed phone, SMS code and password. On success the returned user is saved
     * locally, and the response is posted on the EventBus for other subscribers. RESULT_OK is then
     * set for the caller and the profile-completion screen opens.
     */
    private void register() {
        // This local shadows the field of the same name; the current field text is sent, not the
        // passed-in number.
        String phone = etPhone.getText().toString().trim();
        String smsCode = etCode.getText().toString().trim();
        String psw = etPsw.getText().toString().trim();
        loadingDialog.show();
        HttpManager.request(UriUtils.register(phone, smsCode, psw),
                new HttpResponseListener<UserDetailRes>() {
                    @Override
                    public void onSucceed(UserDetailRes response) {
                        ToastUtil.toast("注册成功");
                        User user = response.user;
                        spManager.saveUser(user);
                        EventBus.getDefault().post(response);
                        setResult(RESULT_OK);
                        pageJumpHelper.goToOthersF(FirstCompleteInfoActivity.class);
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 is the login guide opened from sendSmsCode. When it returns RESULT_OK,
        // this screen passes RESULT_OK on and closes.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown message so the handler no longer updates views of a
        // destroyed activity.
        timerHandler.removeMessages(1);
        // Unregistering is wrapped so that an exception from it cannot break teardown; mReceiver
        // is cleared only after a successful unregister.
        try {
            if (null != mReceiver) {
                unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

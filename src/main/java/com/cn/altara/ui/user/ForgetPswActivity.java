/*
 * Lets the user set or change a password using a phone number, an SMS code and the new password
 * typed twice. One text watcher on all four fields checks the phone's shape and the other fields'
 * contents after every edit. It recolours the send-code text and switches the submit border colour
 * and clickability. Sending a code calls the SMS request and, on success, starts a 60 second
 * countdown on timerHandler that locks the send view. Submit checks that the two passwords match
 * before posting the reset. The intent type decides whether a logged-in user's phone is filled in
 * at start.
 */
package com.cn.altara.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.TextWatcherListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.belrovio.utils.UIUtils;
import com.cn.belrovio.view.BorderTextView;
import com.cn.altara.R;
import com.cn.altara.custom.view.TitleView;
import com.cn.altara.entity.BaseRes;
import com.cn.altara.utils.UriUtils;

public class ForgetPswActivity extends BaseActivity {

    private TitleView titleView;
    private EditText etPhone, etCode, etPsw, etPsw2;
    private TextView tvSendCode;
    private BorderTextView btvSubmit;

    /**
     * Milliseconds left in the resend countdown. It starts at 60000 and is put back to 60000 when
     * the countdown ends.
     */
    private long countDownTime = 60000;
    /**
     * Set from "key_type", defaulting to 1 when the key is missing; only type 1 with a logged-in
     * user prefills the phone.
     */
    private int curType = 0;

    @Override
    protected void initIntentData(Bundle b) {
        curType = b.getInt("key_type", 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        initView();
        initListener();
        if (curType == 1 && spManager.isLogin()) {
            String phone = spManager.getUser().phone;
            if (!TextUtils.isEmpty(phone)) {
                etPhone.setText(phone);
                // Moves the cursor to the end of the prefilled number.
                etPhone.setSelection(phone.length());
            }
        }
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setCenterText("设置/修改密码");
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPsw = (EditText) findViewById(R.id.et_psw);
        etPsw2 = (EditText) findViewById(R.id.et_psw_2);
        tvSendCode = (TextView) findViewById(R.id.tv_send_code);
        btvSubmit = (BorderTextView) findViewById(R.id.btv_submit);
    }

    private void initListener() {
        // The activity is the listener for all three views, and onClick tells them apart by id.
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        btvSubmit.setOnClickListener(this);

        etPhone.addTextChangedListener(mTextWatcherListener);
        etCode.addTextChangedListener(mTextWatcherListener);
        etPsw.addTextChangedListener(mTextWatcherListener);
        etPsw2.addTextChangedListener(mTextWatcherListener);
    }

    private TextWatcherListener mTextWatcherListener = new TextWatcherListener() {
        @Override
        public void afterTextChanged(Editable s) {
            // A phone is accepted only if it has exactly 11 characters and starts with 1. For
            // example, "13812345678" passes, while a 10-character number or one starting with 2
            // fails.
            if (TextUtils.isEmpty(etPhone.getText())
                    || etPhone.getText().length() != 11
                    || !etPhone.getText().toString().startsWith("1")) {
                tvSendCode.setTextColor(UIUtils.getColor(R.color.color_94));

                // The colour is compared first, so invalidate runs only when the border actually
                // changes.
                if (btvSubmit.getStrokeColor() != Color.parseColor("#d9d9d9")) {
                    btvSubmit.setStrokeColor(Color.parseColor("#d9d9d9"));
                    btvSubmit.invalidate();
                }

                btvSubmit.setClickable(false);
                // With a bad phone, the code and password fields are not checked, and submit stays
                // grey and unclickable.
                return;
            }
            tvSendCode.setTextColor(UIUtils.getColor(R.color.color_46));

            // Submit becomes clickable with the highlight border only when the code and both
            // passwords are non-empty; whether the passwords match is left to onClick.
            if (TextUtils.isEmpty(etCode.getText())
                    || TextUtils.isEmpty(etPsw.getText()) || TextUtils.isEmpty(etPsw2.getText())) {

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
    };

    private void sendSmsCode() {
        loadingDialog.show();
        // Requests a code of type 3 for the trimmed phone and the device token; the countdown
        // starts only after a successful reply.
        HttpManager.request(UriUtils.smsCode(3, etPhone.getText().toString().trim(), spManager.getDeviceToken()),
                new HttpResponseListener() {
                    @Override
                    public void onSucceed(BaseRes response) {
                        timerHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });
    }

    private void resetPsw() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String psw = etPsw.getText().toString().trim();
        loadingDialog.show();
        // Only the first password field is sent, because onClick has already checked that it
        // equals the second.
        HttpManager.request(UriUtils.resetPsw(spManager.getUser().uuid, phone, code, psw),
                new HttpResponseListener<BaseRes>() {
                    @Override
                    public void onSucceed(BaseRes response) {
                        ToastUtil.toast("密码修改成功");
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btv_submit:
                // If either password field is empty, the click ends silently with no request.
                if (TextUtils.isEmpty(etPsw.getText()) || TextUtils.isEmpty(etPsw2.getText())) {
                    break;
                }

                // Both sides are trimmed, so passwords that differ only in leading or trailing
                // spaces count as equal.
                if (!etPsw.getText().toString().trim().equals(etPsw2.getText().toString().trim())) {
                    ToastUtil.toast("两次密码输入不一致");
                    break;
                }
                resetPsw();
                break;
            case R.id.tv_send_code:
                sendSmsCode();
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Each message subtracts a second before checking, so the first tick shows 59s. The handler
     * posts itself again every 1000 ms until the count reaches 0, then re-enables the send view,
     * restores its text and resets the count to 60000.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countDownTime -= 1000;
            if (countDownTime > 0) {
                // Disabling the view during the countdown stops another code being requested until
                // it ends.
                tvSendCode.setEnabled(false);
                tvSendCode.setText("重新获取(" + String.valueOf(countDownTime / 1000) + "s)");
                timerHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                tvSendCode.setEnabled(true);
                tvSendCode.setText("发送验证码");
                countDownTime = 60000;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown would go on touching the closed page's views.
        timerHandler.removeMessages(1);
    }
}

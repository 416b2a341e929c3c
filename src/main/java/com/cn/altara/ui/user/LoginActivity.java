/*
 * Login screen with two modes, SMS code or password, switched by two tabs that show one input
 * layout and hide the other. The login button picks the request by which layout is visible. One
 * text watcher checks the phone number and sets whether send-code is enabled and the login
 * button's stroke color. It shares countDownTime with a Handler that runs the 60-second resend
 * countdown. SMS permissions are requested on create, and once they are granted a receiver copies
 * incoming codes into the code field. A successful login saves the user, uploads the device token,
 * returns RESULT_OK and finishes, while a jump value of 2 sends the user to registration under
 * request code 1001.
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
import android.widget.TextView;

import com.cn.belrovio.base.BaseActivity;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.listener.OnCallBackListener;
import com.cn.belrovio.listener.TextWatcherListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.receiver.MySmsReceiver;
import com.cn.belrovio.utils.LogUtils;
import com.cn.belrovio.utils.SystemUtil;
import com.cn.belrovio.utils.ToastUtil;
import com.cn.belrovio.view.BorderTextView;
import com.cn.altara.R;
import com.cn.altara.entity.SendSmsCodeRes;
import com.cn.altara.entity.User;
import com.cn.altara.entity.UserDetailRes;
import com.cn.altara.utils.UriUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class LoginActivity extends BaseActivity {
	private EditText etPhone;
	private EditText etCode, etPsw;
	private TextView tvSendCode, tvForgetPsw;
	private BorderTextView btvLogin;
	private View loginPhoneLayout, loginPswLayout;
	private View ivTriangle1, ivTriangle2;

	/**
	 * Milliseconds left before a code can be resent; exactly 60000 means no countdown is running,
	 * and the text watcher tests for that value.
	 */
	private long countDownTime = 60000L;

	private String phone;

	// 接收传递过来的手机号
	@Override
	protected void initIntentData(Bundle bundle) {
		// The phone prefill in initView only takes effect if this has already run.
		phone = bundle.getString("key_tel_phone");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initListener();
		requestPermissions();
	}

	private void initView() {
		etPhone = (EditText) findViewById(R.id.et_phone);
		// 接收上一页面传递过来的手机号
		if (!TextUtils.isEmpty(phone)) {
			etPhone.setText(phone);
		}
		etCode = (EditText) findViewById(R.id.et_code);
		etPsw = (EditText) findViewById(R.id.et_psw);
		tvSendCode = (TextView) findViewById(R.id.tv_send_code);
		tvForgetPsw = (TextView) findViewById(R.id.tv_forget_psw);
		btvLogin = (BorderTextView) findViewById(R.id.btv_login);
		loginPhoneLayout = findViewById(R.id.ll_login_phone);
		loginPswLayout = findViewById(R.id.ll_login_psw);

		ivTriangle1 = findViewById(R.id.iv_triangle_1);
		ivTriangle2 = findViewById(R.id.iv_triangle_2);
	}

	private void initListener() {
		tvSendCode.setOnClickListener(this);
		tvForgetPsw.setOnClickListener(this);
		btvLogin.setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.tv_login_phone).setOnClickListener(this);
		findViewById(R.id.tv_login_psw).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		etPhone.addTextChangedListener(mTextWatcherListener);
		etCode.addTextChangedListener(mTextWatcherListener);
		etPsw.addTextChangedListener(mTextWatcherListener);
	}

	/**
	 * Each message subtracts 1000 and reschedules itself one second later while time remains. The
	 * first tick goes from 60000 to 59000 and shows "59s". The tick that reaches 0 re-enables the
	 * button, restores its label and resets to 60000.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			countDownTime = countDownTime - 1000;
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

	/**
	 * A phone counts as valid only when it has 11 characters and starts with "1". The login stroke
	 * turns "#ff7252" only when the field of the visible layout is non-empty, otherwise "#d9d9d9".
	 * Comparing colors first skips redundant invalidate calls.
	 */
	private TextWatcherListener mTextWatcherListener = new TextWatcherListener() {
		@Override
		public void afterTextChanged(Editable s) {
			// 手机号码输入正确
			if (!TextUtils.isEmpty(etPhone.getText()) && etPhone.getText().length() == 11 && etPhone.getText().toString().startsWith("1")) {
				// 发送验证码按钮没置灰
				if (countDownTime == 60000L) {
					tvSendCode.setEnabled(true);
				}
				if ((loginPhoneLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(etCode.getText())) || (loginPswLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(etPsw.getText()))) {
					if (btvLogin.getStrokeColor() != Color.parseColor("#ff7252")) {
						btvLogin.setStrokeColor(Color.parseColor("#ff7252"));
						btvLogin.invalidate();
					}
				} else {
					if (btvLogin.getStrokeColor() != Color.parseColor("#d9d9d9")) {
						btvLogin.setStrokeColor(Color.parseColor("#d9d9d9"));
						btvLogin.invalidate();
					}
				}
			} else {
				tvSendCode.setEnabled(false);
				if (btvLogin.getStrokeColor() != Color.parseColor("#d9d9d9")) {
					btvLogin.setStrokeColor(Color.parseColor("#d9d9d9"));
					btvLogin.invalidate();
				}
			}
		}
	};

	private void sendSmsCode() {
		loadingDialog.show();
		// The request sends the literal 2, the trimmed phone and the stored device token.
		HttpManager.request(UriUtils.smsCode(2, etPhone.getText().toString().trim(), spManager.getDeviceToken()), new HttpResponseListener<SendSmsCodeRes>() {
			@Override
			public void onStart() {
				// 请求发出后发送按钮置灰
				tvSendCode.setEnabled(false);
			}

			@Override
			public void onSucceed(SendSmsCodeRes response) {
				// A jump of 2 routes to registration with request code 1001, and the countdown is
				// not started.
				if (response.jump == 2) {
					GuideLogRegActivity.guideRegister(getThisActivity(), etPhone.getText().toString().trim(), 1001);
				} else {
					// sendEmptyMessage runs the first tick at once, so the label changes without a
					// one-second gap.
					timerHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFinish() {
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * Permission results come back under request code 1000.
	 */
	private void requestPermissions() {
		String[] smsPermissions = {"android.permission.RECEIVE_SMS", "android.permission.READ_SMS"};
		AndPermission.with(getThisActivity()).requestCode(1000).permission(smsPermissions).callback(new PermissionListener() {
			@Override
			public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
				// Successfully.
				if (AndPermission.hasPermission(getThisActivity(), grantPermissions)) {
					registerSmsReceiver();
				}
			}

			@Override
			public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
				// Failure.
				LogUtils.e("deniedPermissions: " + deniedPermissions);
				// 再次检查权限是否已授予
				if (AndPermission.hasPermission(getThisActivity(), smsPermissions)) {
					registerSmsReceiver();
				}
			}
		}).start();
	}

	private MySmsReceiver mReceiver;

	private void registerSmsReceiver() {
		// The null check keeps a second grant callback from registering the receiver twice.
		if (mReceiver == null) {
			// 注册短信监听
			mReceiver = new MySmsReceiver(new OnCallBackListener<String>() {
				@Override
				public void onCallBack(int code, String result) {
					// Setting the code also fires the text watcher, which recolors the login
					// button.
					etCode.setText(result);
				}
			});
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.provider.Telephony.SMS_RECEIVED");
			filter.setPriority(1000); // 设置优先级
			registerReceiver(mReceiver, filter);
		}
	}

	private void loginPhone() {
		// Declared final so the callback can pass the same phone to registration.
		final String phone = etPhone.getText().toString().trim();
		String smsCode = etCode.getText().toString().trim();
		loadingDialog.show();
		HttpManager.request(UriUtils.login4Phone(phone, smsCode), new HttpResponseListener<UserDetailRes>() {
			@Override
			public void onSucceed(UserDetailRes response) {
				// As with sending a code, jump 2 means the number must register first, under
				// request code 1001.
				if (response.jump == 2) {
					GuideLogRegActivity.guideRegister(getThisActivity(), phone, 1001);
				} else {
					User user = response.user;
					// The user is saved before uploadDevice, which reads the login state and uuid
					// back from spManager.
					spManager.saveUser(user);
					uploadDevice();
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void onFinish() {
				loadingDialog.dismiss();
			}
		});
	}

	private void loginPsw() {
		// Same flow as loginPhone, but with the trimmed password and a success toast.
		final String phone = etPhone.getText().toString().trim();
		String psw = etPsw.getText().toString().trim();
		loadingDialog.show();
		HttpManager.request(UriUtils.login4Psw(phone, psw), new HttpResponseListener<UserDetailRes>() {
			@Override
			public void onSucceed(UserDetailRes response) {
				if (response.jump == 2) {
					GuideLogRegActivity.guideRegister(getThisActivity(), phone, 1001);
				} else {
					ToastUtil.toast("登录成功");
					User user = response.user;
					spManager.saveUser(user);
					uploadDevice();
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void onFinish() {
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * 上传设备
	 */
	private void uploadDevice() {
		// Skipped unless logged in with a non-empty device token; the listener is null, so the
		// upload's outcome is ignored.
		if (spManager.isLogin() && !TextUtils.isEmpty(spManager.getDeviceToken())) {
			HttpManager.request(UriUtils.uploadDevice(spManager.getUser().uuid, spManager.getDeviceToken(), SystemUtil.getAppVersionName(this)), null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_send_code:// 发送验证码
				sendSmsCode();
				break;
			case R.id.iv_close:
				finish();
				break;
			case R.id.tv_login_phone:
				// Opening a tab clears both fields, so input typed in the other mode cannot enable
				// login. The clear also re-runs the watcher.
				if (loginPhoneLayout.getVisibility() != View.VISIBLE) {
					ivTriangle1.setVisibility(View.VISIBLE);
					loginPhoneLayout.setVisibility(View.VISIBLE);
					etCode.setText(null);
					etPsw.setText(null);
				}
				if (loginPswLayout.getVisibility() == View.VISIBLE) {
					ivTriangle2.setVisibility(View.INVISIBLE);
					loginPswLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.tv_login_psw:
				if (loginPswLayout.getVisibility() != View.VISIBLE) {
					ivTriangle2.setVisibility(View.VISIBLE);
					loginPswLayout.setVisibility(View.VISIBLE);
					etCode.setText(null);
					etPsw.setText(null);
				}
				if (loginPhoneLayout.getVisibility() == View.VISIBLE) {
					ivTriangle1.setVisibility(View.INVISIBLE);
					loginPhoneLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.tv_forget_psw:// 忘记密码
				pageJumpHelper.goToOthers(ForgetPswActivity.class);
				break;
			case R.id.btv_login:// 登录
				// Any state other than a visible phone layout falls through to password login.
				if (loginPhoneLayout.getVisibility() == View.VISIBLE) {
					// 手机号码登录
					loginPhone();
				} else {
					loginPsw();
				}
				break;
			case R.id.tv_register://注册
				// Uses 1001, the same code as the registration redirects, so onActivityResult
				// handles all three alike.
				pageJumpHelper.goToOthersForResult(RegisterActivity.class, null, 1001);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from registration under 1001 closes this screen too.
		if (resultCode == RESULT_OK && requestCode == 1001) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending what=1 messages stops the countdown from updating views after destroy.
		timerHandler.removeMessages(1);
		try {
			if (mReceiver != null) {
				// Unregistering is wrapped in try and mReceiver is cleared, so a failed unregister
				// is only logged.
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Login screen that signs a user in by phone number and password and returns RESULT_OK to its
 * caller on success. The constructor binds the two input fields once the layout is applied and
 * registers handlers for the register and password-recovery screens' results. onClick routes to
 * doLogin, RegisterActivity or ValidAccountActivity. doLogin checks lengths locally, posts the
 * encoded credentials asynchronously, and on code 1 stores the user, token and password in the
 * preference center before finishing. A successful registration finishes this screen the same way,
 * and recovery fills in the returned phone.
 */
package com.pelretor.homeLife.modules.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.homeLife.datareturn.LoginReturn;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * 登录
 */
public class LoginActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {
	/**
	 * Assigned only in the post-layout listener below, so they stay null until the layout has been
	 * applied; doLogin and the recovery handler read them.
	 */
	private EditText m_etPhone;// 手机号
	private EditText m_etPass;// 密码

	/**
	 * Inclusive bounds: passwords of 6 or 16 characters pass, while 5 or 17 are rejected.
	 */
	private static final int PASS_MIN_LENGTH = 6;
	private static final int PASS_MAX_LENGTH = 16;

	/**
	 * Compared with LoginReturn.getCode(); any other code gets the generic unknown-result message.
	 */
	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_FAILED = -1;
	/** 该手机号未注册 */
	private static final int LOGIN_UNREGISTERED = -8;

	/**
	 * The constructor registers a handler for each of these codes, paired with Activity.RESULT_OK.
	 */
	private static final int REQUEST_CODE_REGISTER = 33602;
	private static final int REQUEST_CODE_VALID = 33603;

	public LoginActivity() {
		// The lookup is deferred to this listener because the activity has no window or content
		// yet while its constructor runs.
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
				m_etPhone = (EditText) findViewById(R.id.et_login_phone);
				m_etPass = (EditText) findViewById(R.id.et_login_pass);
			}
		});

		// 注册成功时已保存了登录信息
		registerResultHandler(this, new ActivityResultHandlerListenerBase(REQUEST_CODE_REGISTER, Activity.RESULT_OK) {
			@Override
			protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data) {
				// Passes the registration's success on to whoever launched login, the same result
				// a normal login gives.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		// 找回密码后带回手机号
		registerResultHandler(this, new ActivityResultHandlerListenerBase(REQUEST_CODE_VALID, Activity.RESULT_OK) {
			@Override
			protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data) {
				// The password field is emptied only when a phone comes back, so the user must
				// type the password again.
				if (data != null && data.getStringExtra("phone") != null) {
					m_etPhone.setText(data.getStringExtra("phone"));
					m_etPass.setText("");
				}
			}
		});
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_login;
	}

	@Override
	public Integer getNameResId() {
		return R.string.title_login;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {
		};
	}

	@Override
	public void onClick(View v) {
		// Views whose ids are not listed fall through to default and are ignored.
		switch (v.getId()) {
			case R.id.btn_login:
				doLogin();
				break;
			case R.id.tv_login_register:
				RegisterActivity.launchMe(this, REQUEST_CODE_REGISTER);
				break;
			case R.id.tv_login_forget:
				ValidAccountActivity.launchMe(this, REQUEST_CODE_VALID);
				break;
			default:
				break;
		}
	}

	/** 检查手机号和密码后登录 */
	private void doLogin() {
		// Only the phone is trimmed; spaces in the password count toward its length and are sent
		// as typed.
		final String phone = m_etPhone.getText().toString().trim();
		final String pass = m_etPass.getText().toString();
		// Only the length is checked: "abcdefghijk" passes, and "138 0013 800" is rejected because
		// its inner spaces make it 12 characters.
		if (phone.length() != 11) {
			Behaviors.toastMessage(getApplicationContext(), null, R.string.text_reg_phone_wrong);
			return;
		}
		if (pass.length() < PASS_MIN_LENGTH || pass.length() > PASS_MAX_LENGTH) {
			Behaviors.toastMessage(getApplicationContext(), null, R.string.text_login_must_length);
			return;
		}

		String loginUrl = "https://service.example/efamilySvc/gwn/user/login";
		// Both values are URL-encoded so that &, + or # cannot split or cut the query; for example
		// "a&b+c#12" is sent as "a%26b%2Bc%2312". The body is an empty JSON object.
		loginUrl += String.format("?userName=%s&password=%s", encode(phone), encode(pass));
		OkHttpClientManager.postAsyn(loginUrl, "{}", new OkHttpClientManager.ResultCallback<LoginReturn>() {
			@Override
			public void onError(Request request, Exception e) {
				Behaviors.toastMessage(getApplicationContext(), null, R.string.text_default_error_message);
			}

			@Override
			public void onResponse(LoginReturn response) {
				// pass is the value captured when the button was clicked, so the stored password
				// is exactly what the server accepted.
				if (response.getCode() == LOGIN_SUCCESS) {
					AppPreferenceCenter preferenceCenter = AppApplication.getInstance().getCenters().getPreferenceCenter();
					preferenceCenter.setUserInfoToSharePre(response.getUser());    // 存用户信息
					preferenceCenter.setUserTokenToSharePre(response.getToken());  // 存用户token
					preferenceCenter.setUserPassToSharePre(pass);                 // 存密码，启动时自动登录用
					Behaviors.toastMessage(getApplicationContext(), null, R.string.text_login_success);
					setResult(Activity.RESULT_OK);
					finish();
				} else if (response.getCode() == LOGIN_FAILED) {
					Behaviors.toastMessage(getApplicationContext(), null, R.string.text_login_pass_wrong);
				} else if (response.getCode() == LOGIN_UNREGISTERED) {
					Behaviors.toastMessage(getApplicationContext(), null, R.string.text_login_unregistered);
				} else {
					Behaviors.toastMessage(getApplicationContext(), null, R.string.text_login_unknown);
				}
			}
		});
	}

	/** 对请求参数进行 URL 编码 */
	private static String encode(String value) {
		// Every Java platform must support UTF-8, so the fallback that returns the raw value is
		// not reached in practice.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 进入登录界面; 登录成功时返回 RESULT_OK.
	 * 调用者传入的第三个参数(false 或 null)不改变登录的行为.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode, Boolean unused) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity, LoginActivity.class);
		// A null requestCode falls back to the fixed code 33601.
		fromActivity.startActivityForResult(intent, (requestCode == null ? 33601 : requestCode));
	}
}

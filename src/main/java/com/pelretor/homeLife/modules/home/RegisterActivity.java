/*
 * Registers a new user by phone number through a chain of asynchronous server calls. After the
 * layout is applied, it asks for READ_SMS and loads a picture captcha tied to the push client id.
 * getCode sends the phone number and captcha answer so the server texts a code. If permission was
 * granted, an SMS observer posts that code through the handler into the code field. The register
 * button validates the form locally, then runs checkCode, then doReg. On success, doReg saves the
 * token, user and password to preferences and opens DataActivity.
 */
package com.pelretor.homeLife.modules.home;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.igexin.sdk.PushManager;
import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.VillageFuncType;
import com.pelretor.homeLife.datareturn.RegisterReturn;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.datareturn.VerificationCodeReturn;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * 注册
 */
public class RegisterActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {
	private EditText m_etPass;// 密码
	private EditText m_etPassAgain;// 重复输入密码
	private EditText m_etPhone;// 手机号
	private EditText m_etCode;// 验证码
	private Button m_btnGetCode;// 获取验证码
	private EditText m_etInvite;// 推荐码
	/**
	 * Filled from the server reply each time getCode succeeds.
	 */
	private String m_code;// 获取验证码时返回的验证码
	/**
	 * Set by getCode; doRegister accepts the phone field when it still equals this value.
	 */
	private String m_phone;// 手机号码
	private EditText m_etConfirmCode;//图片验证码
    private ImageView iv_showCode;
    private TextView tv_agreement;
	/**
	 * Exists only after READ_SMS is granted; the destroy listener unregisters it and clears it so
	 * the content resolver keeps no reference to this activity.
	 */
	private SmsContentObserver m_smsObserver;// 短信监听

	// time
	private static final int ONE_MINUTE = 60000;
	/**
	 * Countdown for the resend button: 60000 ms in 1000 ms ticks, so the label changes once a
	 * second for about a minute.
	 */
	private static final int TIME_SECOND = 1000;

	/**
	 * Intent extra key written by the three-argument launchMe.
	 */
	private static final String VILLAGE_FUNC_TYPE = "VillageFuncType";

	/**
	 * Inclusive bounds checked in doRegister: 6 or 16 characters pass, while 5 or 17 show the
	 * length message.
	 */
	private static final int PASS_MIN_LENGTH = 6;
	private static final int PASS_MAX_LENGTH = 16;

	/**
	 * Result codes compared with RegisterReturn.getCode in doReg; any code other than these and
	 * REG_SAMENUMBER shows the unknown-error message.
	 */
	private static final int REG_SUCCESS = 1;
	private static final int REG_FAILED = -1;
	/** 该手机已经被注册 */
	private static final int REG_SAMENUMBER = -5;

	/**
	 * Listeners are registered in the constructor, so they are in place before the activity
	 * lifecycle fires them.
	 */
	public RegisterActivity() {
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
				// Runs after the layout is applied, so the findViewById calls in initView find the
				// inflated views.
				checkPermission();
				initView();
			}
		});

		registerResultHandler(this, new ActivityResultHandlerListenerBase(null, Activity.RESULT_OK) {
			@Override
			protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data) {
				// Reports RESULT_OK to whoever launched this screen and closes it, so a completed
				// flow after DataActivity also ends registration.
				RegisterActivity.this.setResult(Activity.RESULT_OK);
				finish();
			}
		});

		forDestroy().add(this, new ActivityCommonEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, EventArgs args) {
				if (m_smsObserver != null) {
					getContentResolver().unregisterContentObserver(m_smsObserver);
					m_smsObserver = null;
				}
			}
		});
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_register;
	}

	@Override
	public Integer getNameResId() {
		return R.string.title_register;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {
		};
	}

	protected void initView() {
		m_etPass = (EditText) findViewById(R.id.et_reg_pass);
		m_etPassAgain = (EditText) findViewById(R.id.et_reg_passagain);
		m_etPhone = (EditText) findViewById(R.id.et_reg_phone);
		m_etCode = (EditText) findViewById(R.id.et_getcode);
		m_btnGetCode = (Button) findViewById(R.id.btn_getcode);
		m_etInvite = (EditText) findViewById(R.id.et_reg_invite_code);
        m_etConfirmCode= (EditText) findViewById(R.id.et_confirm_code);
        iv_showCode= (ImageView) findViewById(R.id.iv_showCode);
        tv_agreement= (TextView) findViewById(R.id.tv_agreement);

        // The captcha image is requested with the same push client id that getCode later sends, so
        // the server can match the typed answer to this image.
        SpannableString spanText = new SpannableString("我已同意《城生活用户协议》");
        ForegroundColorSpan color2 = new ForegroundColorSpan(Color.BLUE);
        // Starting at index 4 skips the four leading characters, so only the bracketed agreement
        // title turns blue.
        spanText.setSpan(color2, 4, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_agreement.append(spanText);
        // The t parameter changes on every call, so each load is a new URL and never a cached copy
        // of the previous captcha.
        Picasso.with(RegisterActivity.this).load("http://weixin.service.example/efamilySvc/gwn/verifycode/pic?" +
            "width=100&height=40&size=4&t="+System.currentTimeMillis()+"&deviceId="+ PushManager.getInstance().getClientid(getApplicationContext())).into(iv_showCode);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            // Tapping the image loads a fresh captcha; an earlier answer typed for the old image
            // no longer matches it.
            case R.id.iv_showCode:
                Picasso.with(RegisterActivity.this).load("http://weixin.service.example/efamilySvc/gwn/verifycode/pic?width=100&height=40&size=4&t="+System.currentTimeMillis()+"&deviceId="
                        + PushManager.getInstance().getClientid(getApplicationContext())).into(iv_showCode);
                break;
			case R.id.btn_getcode:
				getCode();
				break;
            case R.id.tv_agreement:
                // Shows the agreement text from a string resource with one button that only
                // dismisses it.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("《城生活用户协议》");
                dialog.setIcon(R.drawable.logo72);
                dialog.setMessage(R.string.register_agreement);
                dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            break;

			case R.id.btn_reg:
				doRegister();
				break;

			default:
				break;
		}
	}

	private void checkPermission() {
		// 检查权限

		PermissionListener permissionListener = new PermissionListener() {
			@Override
			public void onPermissionGranted() {
				// The observer gets the handler so it can post a message with what == 1 and the
				// code as obj.
				m_smsObserver = new SmsContentObserver(RegisterActivity.this, handler);
				// Watches the SMS provider and its descendants (notifyForDescendants is true); it
				// is registered only in the granted branch.
				RegisterActivity.this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, m_smsObserver);
			}

			@Override
			public void onPermissionDenied(ArrayList<String> arrayList) {

			}
		};

		new TedPermission(this).setPermissionListener(permissionListener).setDeniedMessage(R.string.permission_hint).setDeniedCloseButtonText("拒绝")
				.setGotoSettingButtonText("去设置").setPermissions(Manifest.permission.READ_SMS).check();

	}
    /**
     * Created on the thread that builds the activity, the main thread, so handleMessage can update
     * m_etCode directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored; obj.toString() replaces whatever the user typed.
            if (msg.what == 1) {
                m_etCode.setText(msg.obj.toString());
            }
        }
    };
	/** 获取验证码 */
	private void getCode() {
		// Stored before validation, so even a rejected number becomes the m_phone value that
		// doRegister compares against.
		m_phone = m_etPhone.getText().toString();
		if (TextUtils.isEmpty(m_phone)) {
				Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else {
            String phoneCode = m_etConfirmCode.getText().toString();
            if (TextUtils.isEmpty(phoneCode)) {
                Toast.makeText(getApplicationContext(), "请输入图片验码", Toast.LENGTH_SHORT).show();
            } else {
                // Checked only after both fields are non-empty, so an empty field reports a
                // missing value rather than a bad length; for example, a 10-digit number gets
                // text_reg_phone_wrong.
                if (m_phone.length() == 11) {
                    String getCodeUrl = "http://weixin.service.example/efamilySvc/gwn/verifycode/create";
                    // Phone and captcha answer are URL-encoded; the client id is appended as
                    // returned.
                    getCodeUrl += String.format("?identifier=%s&piccode=%s&deviceId=%s", encode(m_phone), encode(phoneCode), PushManager.getInstance().getClientid(getApplicationContext()));

                    OkHttpClientManager.getAsyn(getCodeUrl, new OkHttpClientManager.ResultCallback<VerificationCodeReturn>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Log.e("111", "验证码error：" + e);
                            Behaviors.toastMessage(getApplicationContext(), null, R.string.text_default_error_message);
                        }

                        @Override
                        public void onResponse(VerificationCodeReturn response) {
                            // 1 means sent, -1 means failed and -10 means a wrong captcha; any
                            // other code shows nothing.
                            if (response.getCode() == 1) {
                                // 成功
                                Behaviors.toastMessage(getApplicationContext(), "验证码已发送，请耐心等待", null);
                                // A new timer is started on each success; its ticks disable the
                                // button until it finishes.
                                TimeCount time = new TimeCount(ONE_MINUTE, TIME_SECOND);
                                time.start();
                                m_code = response.getVerificationCode();
                            } else if (response.getCode() == -1) {
                                // 失败
                                Behaviors.toastMessage(getApplicationContext(), "获取验证码失败，请稍后再试", null);
                            } else if(response.getCode()==-10) {
                                Behaviors.toastMessage(getApplicationContext(), "图片验证错误，请输入正确的图片验证码", null);
                            }
                        }
                    });
                } else {
                    Behaviors.toastMessage(getApplicationContext(), null, R.string.text_reg_phone_wrong);
                }

            }
        }
	}

	/** 点击注册，进行注册 */
	private void doRegister() {
		// 判断手机号
		if (m_etPhone.getText().toString().equals(m_phone) || m_etPhone.getText().toString().length() == 11) {
			// 判断密码
			if (m_etPass.getText().toString().equals(m_etPassAgain.getText().toString())) {
				// 判断密码格式
				if (m_etPass.getText().toString().length() >= PASS_MIN_LENGTH && m_etPass.getText().toString().length() <= PASS_MAX_LENGTH) {
					// 判断验证码
					checkCode();
				} else {
					// Reached when the two passwords match but the length is outside 6..16.
					Behaviors.toastMessage(getApplicationContext(), null, R.string.text_login_must_length);
				}
			} else {
				// Matching is checked before length, so two different short passwords report a
				// mismatch, not a length error.
				Behaviors.toastMessage(getApplicationContext(), null, R.string.text_reg_not_same);
			}
		} else {
			// The phone passes if it equals m_phone or has exactly 11 characters; with m_phone
			// null, only the length test can pass.
			Behaviors.toastMessage(getApplicationContext(), null, R.string.text_reg_phone_wrong);
		}
	}

	/** 检查验证码 */
	private void checkCode() {
		// Validates the typed code against the current phone field, not against m_phone.
		String checkUrl = "http://weixin.service.example/efamilySvc/gwn/verifycode/valid";

		// Parameters go in the query string; the POST body is only an empty JSON object.
		checkUrl += String.format("?codeIdentifier=%s&code=%s", encode(m_etPhone.getText().toString()), encode(m_etCode.getText().toString()));

		OkHttpClientManager.postAsyn(checkUrl, "{}", new OkHttpClientManager.ResultCallback<Return>() {
			@Override
			public void onError(Request request, Exception e) {
				Behaviors.toastMessage(getApplicationContext(), null, R.string.text_default_error_message);
			}

			@Override
			public void onResponse(Return response) {
				// Only code 1 continues to doReg; every other code gets the same message.
				if (response.getCode() == 1) {
					// 成功，进行注册
					doReg();
				} else {
					Behaviors.toastMessage(getApplicationContext(), "手机或验证码有误", null);
				}
			}
		});
	}

	/** 进行注册 */
	private void doReg() {
		String regUrl = "http://weixin.service.example/efamilySvc/gwn/user/reg";
		// inviteCode is added only when the field is non-empty, so an empty invite field sends
		// three parameters instead of four.
		if (!TextUtils.isEmpty(m_etInvite.getText().toString())) {
			regUrl += String.format("?userName=%s&password=%s&inviteCode=%s&verifyCode=%s", encode(m_etPhone.getText().toString()), encode(m_etPass.getText().toString()),
					encode(m_etInvite.getText().toString()), encode(m_etCode.getText().toString()));
        } else {
            regUrl += String.format("?userName=%s&password=%s&verifyCode=%s", encode(m_etPhone.getText().toString()), encode(m_etPass.getText().toString()),
            encode(m_etCode.getText().toString()));
        }
        OkHttpClientManager.postAsyn(regUrl, "{}", new OkHttpClientManager.ResultCallback<RegisterReturn>() {
            @Override
            public void onError(Request request, Exception e) {
                Behaviors.toastMessage(getApplicationContext(), null, R.string.text_default_error_message);
            }

            @Override
            public void onResponse(RegisterReturn response) {
                // REG_SAMENUMBER (-5) means the phone is already registered; it gets its own
                // message, separate from the general REG_FAILED.
                if (response.getCode() == REG_SUCCESS) {
                    Behaviors.toastMessage(getApplicationContext(), null, R.string.text_reg_register_success);
                    // Token, user and password are saved before DataActivity starts, so that
                    // screen can read them from preferences.
                    AppApplication.getInstance().getCenters().getPreferenceCenter().setUserTokenToSharePre(response.getToken());
                    AppApplication.getInstance().getCenters().getPreferenceCenter().setUserInfoToSharePre(response.getUser());
                    AppApplication.getInstance().getCenters().getPreferenceCenter().setUserPassToSharePre(m_etPass.getText().toString());
                    //传递给新邻里购用户
                    String regUrl2 = "http://mallapi.service.example/Member";
                    regUrl2 += String.format("?username=%s&password=%s", encode(m_etPhone.getText().toString()), encode(m_etPass.getText().toString()));
                    // This second request is not awaited; its result is only logged, and
                    // DataActivity starts whether or not it succeeds.
                    OkHttpClientManager.postAsyn(regUrl2, "{}", new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {

                        }
                        @Override
                        public void onResponse(String response) {
                            Log.e("111","传递给新邻里购用户："+response);
                        }
                    });
                    // When DataActivity returns RESULT_OK, the handler registered in the
                    // constructor closes this screen too.
                    DataActivity.launchMe(RegisterActivity.this, null, true);
                } else if (response.getCode() == REG_SAMENUMBER) {
                    Behaviors.toastMessage(getApplicationContext(), null, R.string.text_reg_register_samenumber);
                } else if (response.getCode() == REG_FAILED) {
                    Behaviors.toastMessage(getApplicationContext(), null, R.string.text_reg_register_failed);
                } else {
                    Behaviors.toastMessage(getApplicationContext(), null, R.string.text_login_unknown);
                }
            }
        });
	}

	/** 对请求参数进行 URL 编码 */
	private static String encode(String value) {
		// Uses UTF-8 with form encoding, so a space becomes "+" and, for example, "a b" is sent as
		// "a+b".
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java platforms, so in practice the raw value is never
			// returned.
			return value;
		}
	}

	/** 获取验证码的倒计时 */
	class TimeCount extends CountDownTimer {
		/**
		 * Each instance drives one countdown on m_btnGetCode; getCode creates a new one after
		 * every successful send.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the original label and makes the button clickable again for another
			// request.
			m_btnGetCode.setText(R.string.text_reg_getcode);
			m_btnGetCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			m_btnGetCode.setClickable(false);
			// Shows whole seconds left between two resource strings; for example, 45300 ms
			// remaining displays 45.
			m_btnGetCode.setText(getResources().getString(R.string.text_reg_time_count) + millisUntilFinished / 1000
					+ getResources().getString(R.string.text_reg_time_second));
		}

	}

	/** 进入注册界面 */
	public static void launchMe(Activity fromActivity, Integer requestCode) {
		// Fails fast on a null activity before any Intent is built.
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity, RegisterActivity.class);
		// A null request code falls back to the fixed default shared by both overloads.
		fromActivity.startActivityForResult(intent, (requestCode == null ? 33602 : requestCode));
	}

	public static void launchMe(Activity fromActivity, Integer requestCode, VillageFuncType villageFuncType) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity, RegisterActivity.class);

		// The extra is stored under VILLAGE_FUNC_TYPE, and the launch otherwise matches the
		// two-argument launchMe.
		intent.putExtra(VILLAGE_FUNC_TYPE, villageFuncType);
		fromActivity.startActivityForResult(intent, (requestCode == null ? 33602 : requestCode));
	}

}

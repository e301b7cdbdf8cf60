/*
 * Runs a phone-based password reset screen: once the layout is applied it asks for SMS read
 * permission and loads a picture captcha, then the user requests an SMS code, confirms it and sets
 * a new password. A granted permission registers an SmsContentObserver that posts incoming text to
 * the handler, which fills the code field. getCode validates the phone and captcha, requests the
 * SMS code and starts a one-minute countdown on the button. checkCode asks the server to validate
 * phone and code, and only on success calls changePwd, which checks the new password locally,
 * submits it and returns the phone number to the caller.
 */
package com.pelretor.homeLife.modules.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.igexin.sdk.PushManager;
import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.datareturn.VerificationCodeReturn;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

public class ValidAccountActivity extends NormalActivityBase<AppPatternLayoutInfo> implements
        View.OnClickListener {
    /**
     * Inclusive length range for the new password, enforced in changePwd: lengths 6 through 16
     * pass.
     */
    private static final int PASS_MIN_LENGTH = 6;
    private static final int PASS_MAX_LENGTH = 16;
    /**
     * Milliseconds: the resend countdown lasts 60000 ms and ticks every 1000 ms, which also
     * converts remaining milliseconds to whole seconds.
     */
    private static final int ONE_MINUTE = 60000;
    private static final int TIME_SECOND = 1000;
    /**
     * Result codes in server responses: 1 means success for all three requests, and -4 means a
     * wrong code in checkCode.
     */
    private static final int VALID_SUCCESS = 1;
    private static final int VALID_FAILED = -4;
    /**
     * Extra key under which the verified phone number goes back to the launching activity.
     */
    private static final String INTENT_PHONE = "phone";
    private Button m_btnGetCode;
    /**
     * Holds the verification code from a successful create response.
     */
    private String m_code;
    private EditText m_etPhone;
    private EditText m_etConfirmCode;
    private ImageView iv_showCode;
    /**
     * Set only when READ_SMS is granted, so the destroy listener null-checks it before
     * unregistering.
     */
    private SmsContentObserver m_smsObserver;
    
    /**
     * Created during construction, so it delivers on the thread that built the activity; a message
     * with what == 1 carries SMS text whose toString() is copied into the code field.
     */
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.e("111", "duanxin:" + msg.obj.toString());
                m_etCode.setText(msg.obj.toString());
            }
        }
    };
    private EditText m_etCode;
    private EditText m_pass;
    private EditText m_passAgain;
    
    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_valid_account;
    }
    
    @Override
    public Integer getNameResId() {
        return R.string.title_forget;
    }
    
    /**
     * Anonymous subclass overriding nothing, so the base pattern layout defaults apply.
     */
    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo() {
        return new AppPatternLayoutInfo() {
            
        };
    }
    
    /**
     * Lifecycle work hangs on the base class events: after layout the permission check starts and
     * views are bound; on destroy the SMS observer is removed so the content resolver no longer
     * holds it.
     */
    public ValidAccountActivity() {
        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
            
            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
                checkPermission();
                initView();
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
    
    /**
     * The captcha URL carries the current time as t, so every load is a distinct URL and Picasso
     * fetches a fresh image instead of a cached one. The push client id sent as deviceId is the
     * same one getCode sends, tying the captcha to this device.
     */
    protected void initView() {
        m_etPhone = (EditText) findViewById(R.id.et_valid_phone);
        m_etCode = (EditText) findViewById(R.id.et_getcode);
        m_pass = (EditText) findViewById(R.id.et_pass);
        m_passAgain = (EditText) findViewById(R.id.et_passagain);
        m_btnGetCode = (Button) findViewById(R.id.btn_getcode);
        m_etConfirmCode = (EditText) findViewById(R.id.et_confirm_code);
        iv_showCode = (ImageView) findViewById(R.id.iv_showCode);
        Picasso.with(this)
                .load("http://service.example/efamilySvc/gwn/verifycode/pic"
                        + "?width=100&height=40&size=4&t=" + System.currentTimeMillis()
                        + "&deviceId=" + PushManager.getInstance().getClientid(getApplicationContext()))
                .into(iv_showCode);
    }
    
    @Override
    public void onClick(View v) {
        // Tapping the captcha image reloads it with a new timestamp, giving the user another
        // picture.
        switch (v.getId()) {
            case R.id.iv_showCode:
                Picasso.with(this)
                        .load("http://service.example/efamilySvc/gwn/verifycode/pic"
                                + "?width=100&height=40&size=4&t=" + System.currentTimeMillis()
                                + "&deviceId=" + PushManager.getInstance().getClientid(getApplicationContext()))
                        .into(iv_showCode);
                break;
            case R.id.btn_getcode:
                getCode();
                break;
            case R.id.btn_enter:
                checkCode();
                break;
            
            default:
                break;
        }
    }
    
    private void checkPermission() {
        new TedPermission(this).setPermissionListener(new PermissionListener() {
            
            @Override
            public void onPermissionGranted() {
                m_smsObserver = new SmsContentObserver(ValidAccountActivity.this, handler);
                // 注册短信变化监听
                ValidAccountActivity.this.getContentResolver()
                        .registerContentObserver(Uri.parse("content://sms/"), true, m_smsObserver);
            }
            
            @Override
            public void onPermissionDenied(ArrayList<String> arrayList) {
            }
        }).setDeniedMessage(R.string.permission_hint).setDeniedCloseButtonText("拒绝")
                .setGotoSettingButtonText("去设置").setPermissions("android.permission.READ_SMS").check();
    }
    
    /**
     * First step of the reset: the phone and SMS code are sent URL-encoded as query parameters
     * with an empty JSON body. Only code 1 leads on to changePwd; -4 shows the wrong-code message,
     * -8 reports an unregistered phone, and any other code shows nothing.
     */
    private void checkCode() {
        Log.e("111", "忘记密码url：http://service.example/efamilySvc/gwn/verifycode/validAccount"
                + String.format("?codeIdentifier=%s&code=%s", m_etPhone.getText().toString(),
                        m_etCode.getText().toString()));
        OkHttpClientManager.postAsyn(
                "http://service.example/efamilySvc/gwn/verifycode/validAccount"
                        + String.format("?codeIdentifier=%s&code=%s", Uri.encode(m_etPhone.getText().toString()),
                                Uri.encode(m_etCode.getText().toString())),
                "{}", new OkHttpClientManager.ResultCallback<Return>() {
                    
                    @Override
                    public void onError(Request request, Exception e) {
                        Behaviors.toastMessage(getApplicationContext(), null,
                                R.string.text_default_error_message);
                    }
                    
                    @Override
                    public void onResponse(Return response) {
                        Log.e("111", "忘记密码返回code:" + response.getCode());
                        if (response.getCode() == VALID_SUCCESS) {
                            Log.e("111", "忘记密码执行");
                            changePwd();
                        }
                        if (response.getCode() == VALID_FAILED) {
                            Behaviors.toastMessage(getApplicationContext(), null,
                                    R.string.text_valid_code_wrong);
                        }
                        if(response.getCode() == -8){
                            Behaviors.toastMessage(getApplicationContext(), "该手机号未注册", null);
                        }
                    }
                });
    }
    
    /**
     * Runs only after the server accepts the code. The length check comes first: a 5-character
     * password fails (5 < 6), and so does a 17-character one (17 > 16), while lengths 6 and 16
     * pass. Then both fields must match exactly. A local failure shows a toast and returns without
     * a request, so a retry goes through checkCode again.
     */
    protected void changePwd() {
        Log.e("111", "忘记密码：https://service.example/efamilySvc/gwn/verifycode/changepwd"
                + String.format("?codeIdentifier=%s&code=%s", m_etPhone.getText().toString(),
                        m_etCode.getText().toString()));
        if (m_pass.getText().toString().length() > PASS_MAX_LENGTH
                || m_pass.getText().toString().length() < PASS_MIN_LENGTH) {
            Behaviors.toastMessage(getApplicationContext(), null, R.string.text_login_must_length);
            return;
        }
        if (!m_pass.getText().toString().equals(
                m_passAgain.getText().toString())) {
            Behaviors.toastMessage(getApplicationContext(), null, R.string.text_reg_not_same);
            return;
        }
        
        // The new password travels as an encoded query parameter alongside the phone and code. Any
        // result other than 1 shows the phone-wrong message.
        OkHttpClientManager.postAsyn(
                "https://service.example/efamilySvc/gwn/verifycode/changepwd"
                        + String.format("?codeIdentifier=%s&code=%s&password=%s",
                                Uri.encode(m_etPhone.getText().toString()), Uri.encode(m_etCode.getText().toString()),
                                Uri.encode(m_pass.getText().toString())),
                "{}", new OkHttpClientManager.ResultCallback<Return>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Behaviors.toastMessage(getApplicationContext(), null,
                                R.string.text_default_error_message);
                    }
                    
                    @Override
                    public void onResponse(Return response) {
                        Log.d("tagg", "" + response.getCode());
                        if (response.getCode() == VALID_SUCCESS) {
                            Behaviors.toastMessage(getApplicationContext(), null,
                                    R.string.text_valid_success);
                            // The phone number is returned as the result so the launching screen
                            // can reuse it; finish() closes this screen only after the result is
                            // set.
                            Intent intent = new Intent();
                            intent.putExtra(INTENT_PHONE, m_etPhone.getText().toString());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            Behaviors.toastMessage(getApplicationContext(), null,
                                    R.string.text_valid_phone_wrong);
                        }
                    }
                });
    }
    
    /**
     * Checks run in order, and each failure stops with a toast: empty phone, empty picture code,
     * then a length that is not exactly 11. For example, a 10-digit number passes the first two
     * checks but is rejected by the third.
     */
    private void getCode() {
        String m_phone = m_etPhone.getText().toString();
        if (TextUtils.isEmpty(m_phone)) {
            Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else {
            String phoneCode = m_etConfirmCode.getText().toString();
            if (TextUtils.isEmpty(phoneCode)) {
                Toast.makeText(getApplicationContext(), "请输入图片验码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (m_phone.length() != 11) {
                Behaviors.toastMessage(getApplicationContext(), null, R.string.text_reg_phone_wrong);
                return;
            }
            // The phone and picture code are URL-encoded; the server checks the picture code
            // against the captcha issued for the same deviceId.
            OkHttpClientManager.getAsyn(
                    "http://service.example/efamilySvc/gwn/verifycode/create"
                            + String.format("?identifier=%s&piccode=%s&deviceId=%s", Uri.encode(m_phone),
                                    Uri.encode(phoneCode), PushManager.getInstance().getClientid(getApplicationContext())),
                    new OkHttpClientManager.ResultCallback<VerificationCodeReturn>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Behaviors.toastMessage(getApplicationContext(), null,
                                    R.string.text_default_error_message);
                        }
                        
                        @Override
                        public void onResponse(VerificationCodeReturn response) {
                            // A new countdown starts on each success; it disables the button so
                            // another code can't be requested until it ends. Codes -1 and -10 show
                            // server-failure and wrong-picture messages, and other codes show
                            // nothing.
                            if (response.getCode() == VALID_SUCCESS) {
                                TimeCount timeCount = new TimeCount(ONE_MINUTE, TIME_SECOND);
                                timeCount.start();
                                Behaviors.toastMessage(getApplicationContext(), "验证码已发送，请耐心等待", null);
                                m_code = response.getVerificationCode();
                                Log.e("111", "忘记密码：" + m_code);
                            }
                            else if (response.getCode() == -1) {
                                Behaviors.toastMessage(getApplicationContext(), "获取验证码失败，请稍后再试", null);
                            }
                            else if(response.getCode() == -10){
                                Behaviors.toastMessage(getApplicationContext(), "图片验证错误，请输入正确的验证码", null);
                            }
                        }
                    });
            
        }
    }
    
    /**
     * Counts down the resend delay on m_btnGetCode; the button becomes unclickable on the first
     * tick, not at construction.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        
        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the original label and re-enables the button so the user can request a new
            // code.
            m_btnGetCode.setText(R.string.text_reg_getcode);
            m_btnGetCode.setClickable(true);
        }
        
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            m_btnGetCode.setClickable(false);
            // Integer division turns remaining milliseconds into seconds; for example, 45500 /
            // 1000 shows 45 between the two label strings.
            m_btnGetCode.setText(getResources().getString(R.string.text_reg_time_count) + millisUntilFinished
                    / TIME_SECOND
                    + getResources().getString(R.string.text_reg_time_second));
        }
    }
    
    /**
     * Starts the screen for a result; a null requestCode falls back to 33603, so the caller must
     * match that value in onActivityResult. On RESULT_OK the phone number is under the "phone"
     * extra.
     */
    public static void launchMe(Activity fromActivity, Integer requestCode) {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
        Intent intent = new Intent(fromActivity, ValidAccountActivity.class);
        fromActivity.startActivityForResult(intent,
                requestCode == null ? 33603 : requestCode);
    }
}

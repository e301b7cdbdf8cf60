/*
 * Lets a signed-in user change their password. The constructor registers a listener that binds the
 * three password fields once the layout is applied. Pressing the change button hides the keyboard
 * and checks the new password's length and confirmation. It then posts the user id and the old and
 * new passwords as JSON to a token-authenticated endpoint, and closes the screen when the reply
 * code signals success. launchMe opens the screen for a result.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class ChangePwdActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener{

	/**
	 * These fields stay null until initView runs after layout, and doChange reads them, so a click
	 * depends on that binding having happened.
	 */
	private EditText m_etPass;
	private EditText m_etPassNew;	
	private EditText m_etPassConfirm;
	
	/**
	 * Both bounds are inclusive: a 5-character password is rejected, 6 and 18 are accepted, and 19
	 * is rejected.
	 */
	private static final int MIN_LENGTH = 6;
	private static final int MAX_LENGTH = 18;

	@Override
	public void onClick(View v) {
		// Only the change button triggers work; clicks from any other view id do nothing.
		switch (v.getId()) {
		case R.id.btn_change_pwd:
			doChange();
			break;
		default:
			break;
		}
	}
	
	private void doChange() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_etPassConfirm.getWindowToken(), 0);
		
		// Length is checked on the new field before the match test, so "abc" typed in both fields
		// still fails here.
		if(m_etPassNew.getText().toString().length()>MAX_LENGTH || m_etPassNew.getText().toString().length()<MIN_LENGTH) {
			Behaviors.toastMessage(getApplicationContext(), "密码必须为6-18位", null);
			return;
		}
		
		// Comparison is exact and case-sensitive, so "Abc123" and "abc123" do not match.
		if(!m_etPassConfirm.getText().toString().equals(m_etPassNew.getText().toString())) {
			Behaviors.toastMessage(getApplicationContext(), "两次输入密码不一致", null);
			return;
		}else {
			final String url = "https://service.example/efamilySvc/gwn/s/user/changepwd?token=" + AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre();
			// values are quoted and escaped so that passwords with quotes keep the JSON valid
			final String json = String.format("{\"id\":%s,\"oldPassword\":%s,\"newPassword\":%s}", 
					JSONObject.quote(String.valueOf(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getId())),
					JSONObject.quote(m_etPass.getText().toString()), JSONObject.quote(m_etPassConfirm.getText().toString()));
			// newPassword is taken from the confirm field, which equals the new field once the
			// check above passes.
			OkHttpClientManager.postAsyn(url, json , new OkHttpClientManager.ResultCallback<Return>() {

				@Override
				public void onError(Request request, Exception e) {
					
				}

				@Override
				public void onResponse(Return response) {
					// Code 1 shows a toast and finishes the activity back to the caller; code -9
					// shows the old-password message and keeps the screen open.
					if(response.getCode() == 1) {
						Behaviors.toastMessage(getApplicationContext(), "修改成功", null);
						finish();
					}else if(response.getCode() == -9) {
						Behaviors.toastMessage(getApplicationContext(), "原密码错误", null);
					}
				}
			});
		}
	}
	
	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_change_pwd;
	}
	
	@Override
	public Integer getNameResId() {
		return R.string.title_change_pwd;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {
		};
	}

	public ChangePwdActivity() {
		// The views exist only after the layout is applied, so binding is deferred to this
		// post-layout event rather than done here.
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> e) {
				initView();
			}
		});

	}

	protected void initView() {
		
		m_etPass = (EditText) findViewById(R.id.et_password);
		m_etPassNew = (EditText) findViewById(R.id.et_password_new);
		m_etPassConfirm = (EditText) findViewById(R.id.et_password_confirm);

	}

	public static void launchMe(Activity fromActivity, Integer requestCode) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity, ChangePwdActivity.class);
		// A null requestCode falls back to a fixed default, so the caller's onActivityResult must
		// expect that value.
		fromActivity.startActivityForResult(intent, requestCode == null ? 33604
				: requestCode.intValue());
	}

}

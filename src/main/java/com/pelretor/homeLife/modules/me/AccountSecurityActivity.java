/*
 * Shows the account security screen and opens the change-password or contact-us screen when one of
 * its rows is clicked. launchMe starts it for a result. The base class gets the layout and title
 * through getLayoutResId and getNameResId.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class AccountSecurityActivity extends NormalActivityBase<AppPatternLayoutInfo> implements
		View.OnClickListener {

	/**
	 * Uses a fixed request code when the caller passes null, so callers that don't care about the
	 * code can still start the screen for a result.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity, AccountSecurityActivity.class);
		if (requestCode == null) {
			requestCode = 33805;
		}
		fromActivity.startActivityForResult(intent, requestCode);
	}

	public AccountSecurityActivity() {
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender,
					StateEventArgs<Bundle> args) {

			}
		});
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_account_security;
	}

	@Override
	public Integer getNameResId() {
		return R.string.title_account_security;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {

		};
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id and passes null to each target's launchMe, so that
		// screen uses its own default request code. Other ids are ignored.
		switch (v.getId()) {
		case R.id.rl_account_security_change_pwd:
			ChangePwdActivity.launchMe(this, null);
			break;
		case R.id.rl_account_security_contact_us:
			ContactUsActivity.launchMe(this, null);
			break;
		}

	}

}

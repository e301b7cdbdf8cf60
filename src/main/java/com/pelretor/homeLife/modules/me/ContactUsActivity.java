/*
 * Shows the app's version name and offers a phone button for getting in touch. After the layout is
 * applied, the version text is filled in from the package manager. A tap on the phone icon passes
 * a fixed number to Behaviors.callPhone.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class ContactUsActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener{
	
	private TextView m_tvVersion;

	/**
	 * Starts this screen for a result; a null requestCode falls back to a fixed default code.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity, ContactUsActivity.class);
		fromActivity.startActivityForResult(intent, requestCode == null ? 33805
				: requestCode.intValue());
	}
	
	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_contact_us;
	}
	
	@Override
	public Integer getNameResId() {
		return R.string.title_contact_us;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {
		};
	}

	public ContactUsActivity() {
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> e) {
				m_tvVersion = (TextView) findViewById(R.id.tv_version);
				// If the package lookup fails, getVersion returns null, and string concatenation
				// then renders the text as Vernull.
				m_tvVersion.setText("Ver"+getVersion());
			}
		});
	}
	
	/**
	 * Reads versionName from this app's own package info. Any exception is printed and swallowed,
	 * so the result can be null.
	 */
	public String getVersion() {
		String versionName = null;
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Only the phone icon is handled; clicks on any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_phone:
			Behaviors.callPhone(getActivity(), "4000000000");
			break;
		default:
			break;
		}
	}
	
	
}

/*
 * Displays one property payment record. launchMe puts the PropertyPayInfo into the intent as a
 * serializable extra. Once the layout is applied, initView reads it back into the info field and
 * binds the text view.
 */
package com.pelretor.homeLife.modules.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.PropertyPayInfo;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * 缴费详情
 */
public class PayDetailActivity extends NormalActivityBase<AppPatternLayoutInfo> {
	private static final String INTENT_PROPERTYPAYINFO = "propertypayinfo";
	private TextView test;
	/**
	 * Starts this screen for a result, with the request code defaulting to 33506 when null.
	 */
	public static void launchMe(Activity fromActivity,Integer requestCode,PropertyPayInfo info) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity,PayDetailActivity.class);
		intent.putExtra(INTENT_PROPERTYPAYINFO, info);
		fromActivity.startActivityForResult(intent, ( requestCode == null ? 33506 : requestCode));
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_pay_detail;
	}

	@Override
	public Integer getNameResId() {
		return R.string.title_pay_detail;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {};
	}

	/**
	 * Registered in the constructor so the base class calls initView only after the layout exists;
	 * calling findViewById before the content view is set would return null.
	 */
	public PayDetailActivity() {
		this.forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
				initView();
			}
		});
	} 

	private PropertyPayInfo info;
	protected void initView() {
		// This is null if the screen was started without the extra.
		info = ((PropertyPayInfo)getIntent().getSerializableExtra(INTENT_PROPERTYPAYINFO));
		test = (TextView) findViewById(R.id.tv_test);
	}

	
}

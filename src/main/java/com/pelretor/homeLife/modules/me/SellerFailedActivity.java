/*
 * Shows the rejection reason passed in by SellerActivity and controls how the user leaves the
 * screen. Leaving through the header nav or the back key sets RESULT_OK, which makes
 * SellerActivity's 33899 handler close that screen too. The return button instead stores a
 * per-user flag so SellerActivity stops reopening this screen. It then finishes without setting a
 * result.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class SellerFailedActivity extends
		NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {

	private TextView m_tvWrong;// 错误信息

	/**
	 * Extra key for the rejection reason; launchMe writes it and initView reads it.
	 */
	private static final String INTENT_WRONG = "intent_wrong";

	public static void launchMe(Activity fromActivity, Integer requestCode,
			String content) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity, SellerFailedActivity.class);
		intent.putExtra(INTENT_WRONG, content);
		// The default code 33899 matches the result handler registered in SellerActivity.
		fromActivity.startActivityForResult(intent,
				requestCode == null ? 33899
						: requestCode);
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_seller_failed;
	}

	@Override
	public Integer getNameResId() {
		return R.string.title_seller;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {
			@Override
			public View createLeftNavigation(FrameLayout layout) {
				ImageView ret = (ImageView) getInflater().inflate(
						R.layout.part_pattern_header_nav, layout, false);
				// The listener is set on the whole navigation frame, not on the inflated image, so
				// any tap in that area leaves with RESULT_OK.
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SellerFailedActivity.this.setResult(Activity.RESULT_OK);
						SellerFailedActivity.this.finish();
					}
				});
				return ret;
			}
		};
	}

	public SellerFailedActivity() {
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender,
					StateEventArgs<Bundle> args) {
				initView();
			}
		});
	}

	protected void initView() {
		m_tvWrong = (TextView) findViewById(R.id.tv_wrong);
		// If the extra is absent the text is set from a null string.
		m_tvWrong.setText(getIntent().getStringExtra(INTENT_WRONG));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			// The flag is keyed by the stored user's id, which is the same key SellerActivity
			// checks before launching this screen.
			AppApplication
					.getInstance()
					.getCenters()
					.getPreferenceCenter()
					.setIsFailedShowedToSharePre(
							AppApplication.getInstance().getCenters()
									.getPreferenceCenter()
									.getUserInfoFromSharePre().getId(), true);
			// No result is set here, so the caller gets the default RESULT_CANCELED and
			// SellerActivity's RESULT_OK-only handler does not finish it.
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// Only the first back press, with repeat count 0, is consumed here. It sets RESULT_OK so
		// the caller closes as well; any other key, or repeated back events, goes to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			bool = true;
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
}

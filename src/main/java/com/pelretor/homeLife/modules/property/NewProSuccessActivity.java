/*
 * Confirmation screen shown after a repair request is submitted; it displays the village name and
 * creation date and offers a call to the property office or a jump to the request's detail screen.
 * launchMe packs the RepairInfoExt under INTENT_INFO, and initView reads it back and caches the
 * request and its Village in fields that both click handlers use. The layout and title come to the
 * base class through getLayoutResId and getNameResId. initView runs from a listener registered in
 * the constructor rather than from onCreate.
 */
package com.pelretor.homeLife.modules.property;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.RepairInfoExt;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;

import java.text.SimpleDateFormat;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class NewProSuccessActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener
{

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_tel:
			showCallDialog();
			break;
		// Passes the cached request to the detail screen under the "repairInfoExt" key.
		case R.id.btn_detail:
			Intent intent = new Intent(this, NewRepairDetailActivity.class);
			intent.putExtra("repairInfoExt", mRepairInfo);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public Integer getLayoutResId()
	{
		return R.layout.activity_pro_apply_success;
	}

	@Override
	public Integer getNameResId()
	{
		return R.string.title_repair_apply;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo()
	{
		return new AppPatternLayoutInfo()
		{
		};
	}

	/**
	 * Hooks view setup onto the base class's post-apply-layout event, so initView and its
	 * findViewById calls run only when that event fires.
	 */
	public NewProSuccessActivity()
	{
		this.forPostApplyLayout().add(this, new ActivityBundleEventListenerBase()
		{
			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args)
			{
				initView();
			}
		});
	}

	protected void initView()
	{
		// Expects the extra put by launchMe; without it mRepairInfo is null and the next line
		// throws.
		mRepairInfo = (RepairInfoExt) getIntent().getSerializableExtra(INTENT_INFO);
		mVillage = mRepairInfo.getVillage();
		mTvVillage = (TextView) findViewById(R.id.tv_village);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mTvVillage.setText(mVillage.getName());
		// Shows only the day part of the creation time, behind the literal 时间： prefix.
		mTvTime.setText(new SimpleDateFormat("时间：yyyy-MM-dd").format(mRepairInfo.getCreateTime()));
	}

	public static void launchMe(Activity fromActivity, Integer requestCode, RepairInfoExt info)
	{
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity, NewProSuccessActivity.class);
		intent.putExtra(INTENT_INFO, info);
		// A null requestCode falls back to 33401.
		fromActivity.startActivityForResult(intent, requestCode == null ? 33401
				: requestCode);
	}

	private Village mVillage;
	private RepairInfoExt mRepairInfo;

	private static final String INTENT_INFO = "newRepairInfo";
	private TextView mTvVillage;
	private TextView mTvTime;

	private void showCallDialog()
	{
		// When the village lists no numbers, a toast replaces the dialog.
		if (mVillage.getTelInfoList() == null || mVillage.getTelInfoList().size() == 0)
		{
			Behaviors.toastMessage(getApplicationContext(), "暂无物业电话", null);
			return;
		}
		// Dialog rows hold the contact names in list order, so the tapped index which selects the
		// number at the same position.
		final String[] list = new String[mVillage.getTelInfoList().size()];
		for (int i = 0; i < mVillage.getTelInfoList().size(); i++)
		{
			list[i] = mVillage.getTelInfoList().get(i).getName();
		}
		new AlertDialog.Builder(this.getActivity()).setItems(list, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Behaviors.callPhone(getActivity(), mVillage.getTelInfoList().get(which).getTel());
			}
		}).show();
	}
}

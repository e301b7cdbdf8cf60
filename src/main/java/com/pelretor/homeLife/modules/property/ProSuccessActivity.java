/*
 * Confirmation screen shown after a repair request, built on NormalActivityBase, which takes its
 * layout and title from getLayoutResId and getNameResId. The constructor registers a
 * post-apply-layout listener, so initView runs only once the layout's views exist. initView reads
 * the RepairInfo passed in the intent and the current village from preferences. It then shows the
 * project name and creation date. Buttons open the repair detail screen or a dialog that lists the
 * village's property phones for calling.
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
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.RepairInfo;
import com.pelretor.homeLife.data.TelInfo;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;

import java.text.SimpleDateFormat;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class ProSuccessActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {
    /**
     * Extra key for the serialized RepairInfo that launchMe writes and initView reads.
     */
    private final static String INTENT_INFO = "info";

    private TextView mTvVillage;//物业公司关联项目文本框
    /**
     * The village from preferences supplies the phone list for showCallDialog, while the displayed
     * project name comes from mRepairInfo.
     */
    private Village mVillage;//从偏好设置中获取的关联项目对象
    private RepairInfo mRepairInfo;//报修信息对象
    private TextView mTvTime;

    /**
     * Null requestCode falls back to a fixed default.
     */
    public static void launchMe(Activity fromActivity, Integer requestCode, RepairInfo info) {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
        Intent intent = new Intent(fromActivity, ProSuccessActivity.class);
        intent.putExtra(INTENT_INFO, info);
        fromActivity.startActivityForResult(intent, requestCode == null ? 33401 : requestCode);
    }

    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_pro_apply_success;
    }

    @Override
    public Integer getNameResId() {
        return R.string.title_repair_apply;
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo() {
        // Empty anonymous subclass, so the base class's default pattern layout is used.
        return new AppPatternLayoutInfo() {
        };
    }

    public ProSuccessActivity() {
        // Runs initView after the base class has applied the layout. Calling it earlier would find
        // no views.
        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
                initView();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tel:
                showCallDialog();
                break;
            case R.id.btn_detail:
                // Passes the same RepairInfo on to the detail screen.
                RepairDetailActivity.launchMe(getActivity(), null,mRepairInfo);
                break;
            default:
                break;
        }
    }

    protected void initView() {
        mRepairInfo = (RepairInfo) getIntent().getSerializableExtra(INTENT_INFO);
        mVillage = AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre();
        mTvVillage = (TextView) findViewById(R.id.tv_village);
        mTvTime = (TextView) findViewById(R.id.tv_time);

        mTvVillage.setText(mRepairInfo.getVillageName());
        // Chinese characters and the full-width colon are not pattern letters, so SimpleDateFormat
        // copies the "时间：" prefix literally before the formatted date.
        mTvTime.setText(new SimpleDateFormat("时间：yyyy-MM-dd").format(mRepairInfo.getCreateTime()));
    }


    /**
     * @Description:以警告框的形式显示选择物业电话列表的选项，点击后可拨打
     */

    private void showCallDialog() {
        // A null or empty phone list shows a toast instead of a dialog.
        if (mVillage.getTelInfoList() == null || mVillage.getTelInfoList().size() == 0) {
            Behaviors.toastMessage(getApplicationContext(), "暂无物业电话", null);
        } else {
            // Names are stored in list order, so the index of the tapped dialog item picks the
            // same TelInfo entry.
            String[] telNames = new String[mVillage.getTelInfoList().size()];
            for (int i = 0; i < mVillage.getTelInfoList().size(); i++) {
                telNames[i] = ((TelInfo) mVillage.getTelInfoList().get(i)).getName();
            }
            new AlertDialog.Builder(getActivity())
                    .setItems(telNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dials the number of the tapped entry through Behaviors.callPhone.
                            Behaviors.callPhone(getActivity(), ((TelInfo) mVillage.getTelInfoList().get(which)).getTel());
                        }
                    })

                    .show();
        }
    }
}

/*
 * Lets the user choose between applying as a company or as an individual seller; each row opens
 * SellerApplyActivity with the matching OrganizationCategory. A result handler registered in the
 * constructor watches for a launched screen returning RESULT_OK. When it fires, this screen also
 * reports RESULT_OK and closes, so its caller sees the application completed.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.OrganizationCategory;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class WhoAmIActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {

    public static void launchMe(Activity fromActivity, Integer requestCode) {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

        Intent intent = new Intent(fromActivity, WhoAmIActivity.class);
        // A null requestCode falls back to the fixed code 33808.
        int actualRequestCode = ((requestCode == null) ? 33808 : requestCode.intValue());
        fromActivity.startActivityForResult(intent, actualRequestCode);
    }

    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_whoami;
    }

    @Override
    public Integer getNameResId() {
        return R.string.title_seller;
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo() {
        return new AppPatternLayoutInfo() {};
    }
    
    public WhoAmIActivity()
    {
        // Registered in the constructor so the listeners exist before the base class applies the
        // layout or delivers results.
        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {

            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
                initView();
            }
        });
        
        registerResultHandler(this, new ActivityResultHandlerListenerBase(null, Activity.RESULT_OK) {

            @Override
            protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data) {
                // Only the result code is passed on; the returned Intent data is not forwarded to
                // this screen's caller.
                WhoAmIActivity.this.setResult(Activity.RESULT_OK);
                WhoAmIActivity.this.finish();
            }
        });
    }

    protected void initView() {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both rows open the same application screen; only the category argument differs.
            case R.id.rl_company:
                SellerApplyActivity.launchMe(this, null, OrganizationCategory.EFamily_Business_Company);
                break;
            case R.id.rl_single:
                SellerApplyActivity.launchMe(this, null, OrganizationCategory.EFamily_Business_Person);
                break;

            default:
                break;
        }
    }
}

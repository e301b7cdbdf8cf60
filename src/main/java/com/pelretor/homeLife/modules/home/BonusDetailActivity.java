/*
 * Bonus detail screen built on NormalActivityBase. The base class takes the layout and title
 * resources from the two getters, and the constructor registers a post-layout listener that calls
 * initView once the layout is applied. initView has no body, and createPatternLayoutInfo supplies
 * an AppPatternLayoutInfo with no overrides.
 */
package com.pelretor.homeLife.modules.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class BonusDetailActivity extends NormalActivityBase<AppPatternLayoutInfo>
{
    /**
     * Opens the screen for a result, using 33808 as the request code when none is given.
     */
    public static void launchMe(Activity fromActivity, Integer requestCode)
    {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

        Intent intent = new Intent(fromActivity, BonusDetailActivity.class);

        fromActivity.startActivityForResult(
        		intent, requestCode == null ? 33808 : requestCode);
    }
    
    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_bonus_detail;
    }

    @Override
    public Integer getNameResId() {
        return R.string.title_bonus_detail;
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo()
    {
        return new AppPatternLayoutInfo()
        {

        };
    }

    public BonusDetailActivity()
    {
        // Registered in the constructor so the listener is in place before the base class applies
        // the layout.
        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase()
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
    }
}

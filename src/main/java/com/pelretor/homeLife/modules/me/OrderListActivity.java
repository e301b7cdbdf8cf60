/*
 * Opens the order list screen with its layout and title, and launchMe starts it for a result.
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

public class OrderListActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {

  /**
   * Rejects a null caller through ExceptionUtil. A null requestCode falls back to 33805, so the
   * caller's onActivityResult sees that value.
   */
  public static void launchMe(Activity fromActivity, Integer requestCode) {
    ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
    Intent mIntent = new Intent(fromActivity, OrderListActivity.class);
    fromActivity.startActivityForResult(mIntent, ((requestCode == null) ? 33805 : ((int) requestCode)));
  }

  @Override
  public Integer getLayoutResId() {
    return R.layout.activity_order_list;
  }

  @Override
  public Integer getNameResId() {
    return R.string.title_order_list;
  }

  @Override
  public AppPatternLayoutInfo createPatternLayoutInfo() {
    return new AppPatternLayoutInfo() {
    };
  }

  public OrderListActivity() {
    forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
      @Override
      public void onEvent(IActivityExtender extender, StateEventArgs<Bundle> eventArgs) {
      }
    });
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    }
  }
}

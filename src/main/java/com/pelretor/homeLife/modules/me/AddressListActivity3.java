/*
 * Declares an activity on the same base class as the address list whose click handler matches no
 * view id and does nothing.
 */
package com.pelretor.homeLife.modules.me;

import android.view.View;

import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;

import cyrarex.android.activities.baseclasses.NormalActivityBase;

public class AddressListActivity3 extends
		NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
		
	}
}

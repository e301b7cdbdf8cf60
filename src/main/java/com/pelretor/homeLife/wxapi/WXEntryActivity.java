/*
 * Has no screen of its own: onCreate hands the launching Intent to the WeChat API with this
 * activity as the handler, then finishes at once. A response with errCode 0 posts a
 * TYPE_SHARE_FROM_ORDER_DETAIL event on the default EventBus; any other code is dropped.
 */
package com.pelretor.homeLife.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.pelretor.util.EventManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信的回调页：分享成功后通知订单详情页。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0) {
			EventBus.getDefault().post(new EventManager(EventManager.TYPE_SHARE_FROM_ORDER_DETAIL));
		}
	}
}

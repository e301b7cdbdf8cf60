/*
 * Screen that sets up the Bluetooth key agent when it is created and releases it when it is
 * destroyed. onCreate initialises the agent, registers Bluetooth, makes this activity the action
 * listener with sensor use on, and installs a one-entry virtual key list. The agent then reports
 * back through the listener methods, of which only completion and error codes are logged.
 */
package com.pelretor.homeLife.modules.enter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.hzblzx.miaodou.sdk.MiaodouKeyAgent;
import com.hzblzx.miaodou.sdk.core.bluetooth.MDActionListener;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;
import com.pelretor.homeLife.R;

import java.util.ArrayList;
import java.util.List;

import cyrarex.android.utilities.ExceptionUtil;

public class EnterActivity  extends Activity  implements MDActionListener{
	
	/**
	 * Starts the screen for a result, using 33811 as the request code when none is given.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode)
    {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

        Intent intent = new Intent(fromActivity, EnterActivity.class);

        fromActivity.startActivityForResult(
        		intent, requestCode == null ? 33811 : requestCode);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
		setContentView(R.layout.activity_enter);
		
		MiaodouKeyAgent.init(this);
		MiaodouKeyAgent.registerBluetooth(this);
		MiaodouKeyAgent.setMDActionListener(this);
		MiaodouKeyAgent.setNeedSensor(true);
		List<MDVirtualKey> keyList = new ArrayList<MDVirtualKey>();
		
		MDVirtualKey key = MiaodouKeyAgent.makeVirtualKey(this,
                "13800000000", "BLZXA151201819", "10057000001",
                "YOUR_MIAODOU_KEY_DATA");
		keyList.add(key);
		// Replaces the agent's key list with the single key built above.
		MiaodouKeyAgent.keyList = keyList;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MiaodouKeyAgent.unregisterMiaodouAgent();
	}

	@Override
	public void scaningDevices() {
		
	}

	@Override
	public void findAvaliableKey(MDVirtualKey arg0) {
		
	}

	@Override
	public void onComplete(int arg0, MDVirtualKey arg1) {
		Log.d("MapActivity",""+arg0);
		
	}

	@Override
	public void onError(int arg0, int arg1) {
		Log.d("MapActivity",""+arg1);
		
	}


	
}

/*
 * Refreshes the static MiscHelpers.NETWORK_CONNECT flag on every broadcast it receives, by asking
 * MiscHelpers.IsNetWorkConnect whether the network is connected.
 */
package com.pelretor.homeLife.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelretor.homeLife.MiscHelpers;

public class NetworkChangeReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		MiscHelpers.NETWORK_CONNECT = MiscHelpers.IsNetWorkConnect(context);
		
	}
}

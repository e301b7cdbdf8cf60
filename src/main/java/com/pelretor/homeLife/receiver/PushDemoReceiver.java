/*
 * Handles push broadcasts by reading the integer "action" extra. For a pass-through message it
 * sets the launcher badge and, when a payload is present, posts a notification showing the payload
 * text. Tapping that notification relaunches the splash screen.
 */
package com.pelretor.homeLife.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.modules.home.SplashActivity;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

public class PushDemoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Any action value other than the two handled cases falls to default and is ignored.
		switch (bundle.getInt("action")) {
		case 10001:
			// 收到透传消息
			try {
				// The badge is set to a fixed count of 1 rather than incremented. A launcher
				// without badge support throws, which is only logged so the notification still
				// goes out.
				ShortcutBadger.applyCountOrThrow(context, 1);
			} catch (ShortcutBadgeException e) {
				e.printStackTrace();
			}
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// Payload bytes are decoded with the platform default charset.
				String data = new String(payload);
				Intent targetIntent = new Intent(context, SplashActivity.class);
				// NEW_TASK is needed to start an activity from a receiver context. CLEAR_TASK
				// makes the tap restart from the splash screen instead of resuming the existing
				// stack.
				targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				 PendingIntent contIntent = PendingIntent.getActivity(context,
				 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				 NotificationCompat.Builder builder = new NotificationCompat.Builder(
						 context).setContentTitle("城生活").setContentText(data)
						 .setSmallIcon(R.drawable.logo72)
						 .setAutoCancel(true)
						 .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
							        R.drawable.logo72))
						 .setContentIntent(contIntent);
				
				Notification noti = builder.build(); 
				
				 NotificationManager mManager = (NotificationManager)
				 context.getSystemService(Context.NOTIFICATION_SERVICE);
				 // The id is always 0, so each new message replaces the previous notification
				 // instead of stacking.
				 mManager.notify(0,noti);
			}
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			break;

		default:
			break;
		}
	}

}

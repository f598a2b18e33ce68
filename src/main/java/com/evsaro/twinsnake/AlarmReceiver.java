/*
 * Turns a broadcast whose data URI carries title, msg and badge query parameters into a status-bar
 * notification that opens AppActivity when touched.
 */
package com.evsaro.twinsnake;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Shows the local notification set by setLocalNotification, whose data is
	 * "Notification?title=...&msg=...&badge=..."; touching it opens AppActivity.
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Uri data = intent.getData();
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), 0);
		// If badge is missing or not a number, Integer.parseInt throws NumberFormatException and
		// no notification is posted.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(data.getQueryParameter("title"))
				.setContentText(data.getQueryParameter("msg"))
				.setNumber(Integer.parseInt(data.getQueryParameter("badge")))
				.setContentIntent(contentIntent)
				.build();
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ID is the hash of the full data URI, so a broadcast with an identical URI replaces
		// the earlier notification.
		manager.notify(data.toString().hashCode(), notification);
	}
}

/*
 * Handles a skip action on an alarm notification by cancelling the notification whose id comes in
 * the intent, then setting the ALARM_NOTIFICATION_SKIP preference to true for other code to read.
 */
package com.zennovex.posturealarm.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennovex.posturealarm.util.YTSharedPreference;

public class YTAlarmNotificationSkipReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// notification id
		int notificationId = intent.getIntExtra("notificationId", 0);

		// remove notification
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// If the "notificationId" extra is missing, the id defaults to 0, so any notification
		// posted with id 0 is the one cancelled.
		notificationManager.cancel(notificationId);

		YTSharedPreference.put(context, YTSharedPreference.Key.ALARM_NOTIFICATION_SKIP, true);
	}
}

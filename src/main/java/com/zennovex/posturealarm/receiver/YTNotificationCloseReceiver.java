/*
 * Dismisses a notification when its close action fires, using the id carried in the
 * "notificationId" extra; it changes no stored preference.
 */
package com.zennovex.posturealarm.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YTNotificationCloseReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// notification id
		int notificationId = intent.getIntExtra("notificationId", 0);

		// remove notification
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling an id that has no posted notification does nothing, and a missing extra falls
		// back to id 0.
		notificationManager.cancel(notificationId);
	}
}

/*
 * Reacts to every broadcast it receives in the same way: it logs the intent's action and then asks
 * YTAndroidUtil to start all services. The action's value does not change the result.
 */
package com.zennovex.posturealarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennovex.posturealarm.util.YTAndroidUtil;
import com.zennovex.posturealarm.util.YTLog;

public class PackageStateReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		YTLog.v("PackageStateReceiver" + intent.getAction());

		YTAndroidUtil.startAllService(context);
	}
}

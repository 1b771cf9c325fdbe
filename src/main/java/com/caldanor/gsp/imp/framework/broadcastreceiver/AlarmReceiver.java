/*
 * On each broadcast, asks the application object to start the notify service and then calls its
 * setAlarm, in that order.
 */
package com.caldanor.gsp.imp.framework.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldanor.gsp.imp.framework.NativeApplication;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		((NativeApplication) context.getApplicationContext())
				.alarmStartNotifyService();
		((NativeApplication) context.getApplicationContext()).setAlarm();
	}
}

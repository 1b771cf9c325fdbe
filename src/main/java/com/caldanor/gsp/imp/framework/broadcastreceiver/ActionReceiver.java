/*
 * Answers each broadcast it is registered for by having the application object start the notify
 * service through alarmStartNotifyService.
 */
package com.caldanor.gsp.imp.framework.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldanor.gsp.imp.framework.NativeApplication;

/**
 * 后台消息重连
 * 
 */
public class ActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NativeApplication app = ((NativeApplication) context
				.getApplicationContext());
		app.alarmStartNotifyService();
	}

}

package com.caldanor.gsp.imp.framework.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开机启动
 * 
 */
public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		/**
		 * 开机启动服务
		 */
		Intent mIntent = new Intent(
				"com.caldanor.gsp.imp.framework.service.NotificationService");
		// The service declares this action string in its intent filter; the package keeps the
		// intent to this app, as a service intent must name one on newer hosts.
		mIntent.setPackage(context.getPackageName());
		context.startService(mIntent);
	}

}

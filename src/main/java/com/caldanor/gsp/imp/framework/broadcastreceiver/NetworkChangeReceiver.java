/*
 * Reacts to broadcasts by checking mobile and Wi-Fi state. When either is connected or connecting,
 * it starts the notify service through the application object; otherwise it starts nothing and may
 * only show a toast. Toasts naming the network type or the failure appear only while this app's
 * package owns the foreground task, as checked by isTopApp.
 */
package com.caldanor.gsp.imp.framework.broadcastreceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.utils.LogConfig;
import com.caldanor.gsp.imp.framework.utils.MyToast;

import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {
	private final static String TAG = "NetworkChangeReceiver";
	private Context context;

	public NetworkChangeReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null for a type the device lacks; that type counts as not connected.
		try {
			// mobile 3G Data Network
			NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
			// wifi
			NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
			// Mobile is tested first, so with both networks up the mobile toast shows. For
			// example, mobile DISCONNECTED with Wi-Fi CONNECTED falls to the next branch, which
			// shows the Wi-Fi toast and starts the service.
			if (mobile == NetworkInfo.State.CONNECTED
					|| mobile == NetworkInfo.State.CONNECTING) {
				// "移动网络"
				if (isTopApp(context)) {
					MyToast.showToast(context, R.string.Network_Mobile);
				}
				((NativeApplication) context.getApplicationContext())
						.alarmStartNotifyService();
			} else if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				// "WIFI"
				if (isTopApp(context)) {
					MyToast.showToast(context, R.string.Network_WIFI);
				}
				((NativeApplication) context.getApplicationContext())
						.alarmStartNotifyService();
			} else {
				if (isTopApp(context)) {
					MyToast.showToast(context, R.string.network_exception);
				}
			}
		} catch (Exception e) {
			// Any failure is logged at debug level, and the broadcast is otherwise ignored.
			LogConfig.debug(TAG, e.toString());
		}
	}

	private boolean isTopApp(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for just one task, the most recent one. A null or empty result counts as not on
		// top.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		String packageName = context.getPackageName();
		return runningTaskInfos != null && !runningTaskInfos.isEmpty()
				&& runningTaskInfos.get(0).topActivity.getPackageName()
						.toString().equals(packageName) ? true : false;
	}
}

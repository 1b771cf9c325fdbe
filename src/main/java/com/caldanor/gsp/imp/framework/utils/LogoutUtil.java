/*
 * Ends a session. logout tells the server from a worker thread and then sends LOGOUT to the
 * caller's handler. logoutAndExit tells the server when online and then shuts the app down.
 * setLogoutData clears notifications, GSP state and the saved passwords before returning to
 * MainActivity. The demo server's settings are reset whenever the session is cleared locally.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.caldanor.gsp.imp.framework.MainActivity;
import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;

public class LogoutUtil {
	private Handler handler;
	private static final int LOGOUT = 8;
	private Activity context;

	public LogoutUtil(Activity context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * The server call uses the user and channel ids saved in preferences; an empty string is sent
	 * when none were stored.
	 */
	public void logout() {
		new Thread(new Runnable() {
			public void run() {
				String userId = MySharedPreference.getStringInfo(context,
						"userId", "");
				String channelId = MySharedPreference.getStringInfo(context,
						"channelId", "");
				WebServiceImpl webService = new WebServiceImpl(context);
				webService.logOut(channelId, userId);
				if (handler != null)
					handler.sendEmptyMessage(LOGOUT);
			}
		}).start();
	}

	public void logoutAndExit() {
		// When online the local cleanup runs on the worker thread after the server call; when
		// offline it runs at once on the calling thread.
		if (CheckNetStatus.isNetworkConnected(context)) {
			new Thread(new Runnable() {
				public void run() {  
					WebService webService = new WebServiceImpl(context);
					webService.logOut();
					setLogoutAndExitData();
				}
			}).start();
		} else 
			setLogoutAndExitData();
	}

	public void setLogoutData() {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();

		// Clears only the passwords, so the server and user name stay filled in for the next
		// login.
		MySharedPreference.saveInfo(context, "GSPState", "");
		((NativeApplication) context.getApplicationContext()).clearGSPState();
		// 不保存密码
		((NativeApplication) context.getApplicationContext()).getServerInstance()
				.setPassword("");
		((NativeApplication) context.getApplicationContext()).getServerInstance()
				.setCertPassword("");
		if (((NativeApplication) context.getApplicationContext())
				.getServerInstance().getServerIP()
				.equals("demo-server.example"))
			((NativeApplication) context.getApplicationContext())
					.initServerData();
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		context.startActivity(intent);
		context.finish();
	}

	public void setLogoutAndExitData() {
		// 清理通知
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		if (((NativeApplication) context.getApplicationContext())
				.getServerInstance().getServerIP()
				.equals("demo-server.example"))
			((NativeApplication) context.getApplicationContext())
					.initServerData();
		((NativeApplication) context.getApplicationContext()).exit();
	}

	public void clearGspState() {
		MySharedPreference.saveInfo(context, "GSPState", "");
		((NativeApplication) context.getApplicationContext()).clearGSPState();
	}
}

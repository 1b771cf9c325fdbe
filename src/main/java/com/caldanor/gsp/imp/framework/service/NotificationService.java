package com.caldanor.gsp.imp.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.push.BaiduPush;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;

/**
 * 推送通知服务：绑定百度推送，并保持五分钟的闹钟(AlarmReceiver每次再启动本服务)
 */
public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Offline, the next alarm or the network change tries again.
		if (CheckNetStatus.isNetworkConnected(this)) {
			new BaiduPush(this).bindPushService();
		}
		((NativeApplication) getApplication()).setAlarm();
		return START_STICKY;
	}
}

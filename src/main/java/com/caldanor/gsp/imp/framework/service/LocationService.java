package com.caldanor.gsp.imp.framework.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;

import com.caldanor.gsp.imp.framework.api.APIInterfaceInstance;
import com.caldanor.gsp.imp.framework.api.APIService;
import com.caldanor.gsp.imp.framework.utils.LogConfig;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;

/**
 * 定位服务：登录返回的GPSInterval(分钟)大于0时，每隔GPSInterval分钟上报一次用户位置
 */
public class LocationService extends Service {
	private static final String TAG = "LocationService";
	private Handler handler = new Handler();
	// 上报间隔(毫秒)
	private long interval;

	private Runnable reportTask = new Runnable() {
		@Override
		public void run() {
			reportLocation();
			handler.postDelayed(this, interval);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(reportTask);
		int minutes = 0;
		try {
			minutes = Integer.parseInt(MySharedPreference.getStringInfo(this, "GPSInterval", ""));
		} catch (NumberFormatException e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		if (minutes <= 0) {
			stopSelf();
			return START_NOT_STICKY;
		}
		interval = minutes * 60 * 1000L;
		// The first report goes at once, the next ones every interval.
		handler.post(reportTask);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(reportTask);
		super.onDestroy();
	}

	/**
	 * 上报最近一次已知的位置，没有位置时不上报
	 */
	private void reportLocation() {
		Location location = getLastLocation();
		if (location == null) {
			return;
		}
		APIService apiService = new APIService(this);
		apiService.setAPIInterface(new APIInterfaceInstance());
		apiService.uploadLocation(location);
	}

	/**
	 * Chooses the provider as UserLocation does: enabled, free, coarse accuracy.
	 */
	private Location getLastLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setCostAllowed(false);
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		String provider = lm.getBestProvider(criteria, true);
		if (provider == null) {
			return null;
		}
		try {
			return lm.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			// 没有定位权限
			LogConfig.exceptionDebug(TAG, e.toString());
			return null;
		}
	}
}

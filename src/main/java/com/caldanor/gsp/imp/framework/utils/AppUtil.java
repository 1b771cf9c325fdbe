package com.caldanor.gsp.imp.framework.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.List;
import java.util.UUID;

/**
 * Description:应用和设备信息
 */
public class AppUtil {
	private static final String TAG = "AppUtil";
	// 保存设备ID的键
	private static final String UUID_KEY = "myUUID";

	/**
	 * 根据进程ID获取进程名，找不到时返回 ""
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return "";
	}

	/**
	 * 判断服务是否在运行
	 * 
	 * @param className 服务的完整类名
	 */
	public static boolean isServiceWork(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(0X1E);
		if (serviceList == null) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 设备ID：第一次取 ANDROID_ID，没有时生成 UUID，保存后一直使用同一个值
	 */
	public static String getMyUUID(Context context) {
		String uuid = MySharedPreference.getStringInfo(context, UUID_KEY, "");
		if (TextUtils.isEmpty(uuid)) {
			String androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (!TextUtils.isEmpty(androidId)) {
				uuid = androidId;
			} else {
				uuid = UUID.randomUUID().toString();
			}
			MySharedPreference.saveInfo(context, UUID_KEY, uuid);
		}
		return uuid;
	}

	/**
	 * @return 版本名，如 "1.0.0"
	 */
	public static String getVersionName(Context context) {
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		return version;
	}

	/**
	 * 本机号码；取不到(无卡、无权限)时返回 null
	 */
	public static String getPhoneNum(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String phoneNum = tm.getLine1Number();
			return TextUtils.isEmpty(phoneNum) ? null : phoneNum;
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
			return null;
		}
	}

	/**
	 * 屏幕尺寸为 large 及以上时视为平板
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * @return 分辨率，宽x高(像素)，如 "1080x1920"
	 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}
}

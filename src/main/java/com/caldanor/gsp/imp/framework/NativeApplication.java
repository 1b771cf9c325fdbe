/*
 * Application object that, outside the push service process, sets up crash handling, the image
 * loader and xUtils, then restores the saved GSP state and the current server instance into static
 * fields shared across the process. Screens register through addActivity so that
 * clearOtherActivity and exit can finish them later. setAlarm and cancelAlam build the same
 * broadcast PendingIntent (action "android.alarm.action", request code 0), so either one can
 * cancel the other's alarm. alarmStartNotifyService uses the restored server and state to decide
 * whether to start NotificationService or rebind push.
 */
package com.caldanor.gsp.imp.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.caldanor.gsp.imp.framework.bean.ServerInstance;
import com.caldanor.gsp.imp.framework.push.BaiduPush;
import com.caldanor.gsp.imp.framework.service.NotificationService;
import com.caldanor.gsp.imp.framework.utils.AppUtil;
import com.caldanor.gsp.imp.framework.utils.CrashHandler;
import com.caldanor.gsp.imp.framework.utils.LogConfig;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.ServerInstanceUtils;
import com.caldanor.imp.ImpApplication;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xutils.x;

public class NativeApplication extends ImpApplication {
	private static NativeApplication instance;
	private static final String TAG = "NativeApplication";
	// 全局共享变量

	private static String serverIP="";
	/**
	 * Static, so the selected server is shared by every caller in the process. It is null until
	 * initServerData finds one or after clearServerInstance. Adapters read its IP in their
	 * constructors, so it must be set before they are built.
	 */
	private static ServerInstance currentServerInstance;
	private static String gspState="";
	private String CACHE_PATH = Environment.getExternalStorageDirectory()
			+ "/GSPAppCenter/cache/";
	/**
	 * Holds each Activity passed to addActivity, in insertion order. Only the destroyed-screen
	 * pruning in addActivity removes entries.
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	public void onCreate() {
		super.onCreate();

		// Android creates the application object again in each process of the app, so the process
		// name decides whether this setup runs.
		String processName=AppUtil.getProcessName(this, android.os.Process.myPid());
		// 百度推送服务进程中不做初始化
		if(!processName.equals("com.caldanor.gsp.imp.framework:bdservice_v1")){
			   CrashHandler crashHandler = CrashHandler.getInstance();
			   //注册crashHandler   
			   crashHandler.init(getApplicationContext());  
			// 初始化图片缓存框架
			   initImageLoader();
			   // This local shadows the static field; setGSPState is what stores it. The value
			   // falls back to "" when nothing was saved.
			   String gspState = MySharedPreference.getStringInfo(this, "GSPState","");
			   setGSPState(gspState);
			   this.initServerData();
			   x.Ext.init(this);
			   x.Ext.setDebug(false);
			}
		
	}


	public void initServerData(){
		String serverID = MySharedPreference.getStringInfo(this, "serverID", "");
		// A saved serverID wins. Only when it is empty and the configured list has at least one
		// entry does the first entry's ID become the fallback, e.g. no saved ID and list [A, B]
		// selects A. Otherwise the empty ID goes to the lookup unchanged.
		if (TextUtils.isEmpty(serverID)&& ServerInstanceUtils.getServerInstanceList(getApplicationContext()) != null && ServerInstanceUtils.getServerInstanceList(getApplicationContext()).size() > 0) {
			  serverID = ServerInstanceUtils
		   .getServerInstanceList(getApplicationContext()).get(0).getServerID();
		  } 
		currentServerInstance = ServerInstanceUtils.getServerInstance(this, serverID);
	}
	public void setServerInstance(ServerInstance serverInstance){
		currentServerInstance = serverInstance;
	}
	public void clearServerInstance(){
		currentServerInstance = null;
	}
	public ServerInstance getServerInstance(){
		return currentServerInstance;
	}
	public void clearServerIP(){
		serverIP="";
	}
	public String getGSPState(){
		return gspState;
	}
	public void setGSPState(String state){
		gspState = state;
	}
	public void clearGSPState(){
		gspState = "";
	}
	/**
	 * 初始化图片加载框架
	 */
	private void initImageLoader() {
		// Both branches use a 2 MB frequency-limited memory cache (2 * 1024 * 1024 = 2,097,152
		// bytes) and priority MIN_PRIORITY + 3 = 4. Without mounted storage no disk cache is
		// configured and five threads are used; otherwise images go to CACHE_PATH with three
		// threads.
		ImageLoaderConfiguration config = null;
		// SDCard在Environment.MEDIA_MOUNTED状态下执行
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.memoryCacheExtraOptions(480, 800)
					.threadPoolSize(5)
					.threadPriority(Thread.MIN_PRIORITY + 3)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(
							new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
					.discCacheFileNameGenerator(
							new HashCodeFileNameGenerator()) // 将保存的时候的URI名称用HASHCODE加密
					.build();
		} else {
			File cacheDir = new File(CACHE_PATH);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}

			config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.memoryCacheExtraOptions(480, 800)
					.threadPoolSize(3)
					.threadPriority(Thread.MIN_PRIORITY + 3)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(
							new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
					.discCache(new UnlimitedDiskCache(cacheDir))
					.discCacheFileNameGenerator(
							new HashCodeFileNameGenerator()).build();
		}
		L.disableLogging();

		// The loader must be initialised before any displayImage call, and the adapters make those
		// calls through ImageLoader.getInstance().
		ImageLoader.getInstance().init(config);
		

	}

	// 设置五分钟后触发的闹钟
	@SuppressLint("NewApi") public  void setAlarm() {
		Intent intent = new Intent("android.alarm.action");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarms = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		// Cancelling first leaves at most one pending alarm for this intent, so a repeated call
		// restarts the countdown instead of adding a second alarm.
		alarms.cancel(pendingIntent);
		// 设置闹钟
		if(Build.VERSION.SDK_INT>=19)
			alarms.setExact(android.app.AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis() + 300000L, pendingIntent);
		else
			alarms.set(android.app.AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis() + 300000L, pendingIntent);
	}
	public void cancelAlam(){
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE); 
		Intent intent = new Intent("android.alarm.action");
		// 与上面的intent匹配（filter相同），不然不会响应
		PendingIntent sender = PendingIntent.getBroadcast(
				getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarm.cancel(sender);
	}

	public void alarmStartNotifyService(){
		String gspState = getGSPState();
		ServerInstance serverInstance = getServerInstance();
		// Nothing happens unless a server with an IP is selected and the state is non-null.
		if(serverInstance != null&&serverInstance.getServerIP() != null&&gspState!=null){
			boolean pserviceisWork = AppUtil.isServiceWork(getApplicationContext(), "com.caldanor.gsp.imp.framework.service.NotificationService");
			// Each call does one of two things: it starts the service if it is not running, or, if
			// it is running, rebinds push only when push is disabled.
			if(!pserviceisWork){
				Intent intent = new Intent();  
				intent.setClass(getApplicationContext(), NotificationService.class);  
				getApplicationContext().startService(intent);
			}else{
				boolean psPushEnabled = PushManager.isPushEnabled(getApplicationContext());
				if (!psPushEnabled) {
					// 开启百度推送消息
					BaiduPush bp = new BaiduPush(getApplicationContext());
					bp.bindPushService();
				}
			}	
		}
	}
	/**
	 * 
	 * 移除 其他的Activity
	 * 
	 */
	public void clearOtherActivity(Activity context) {

		try {
			for (Activity activity : mList) {
				// The caller's own screen is skipped by identity, so it stays open while every
				// other registered one finishes. The list itself is not cleared.
				if (activity != null && activity != context) {

					activity.finish();
				}
			}
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
	}

	/**
	 * Activity 添加到list 集合中
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// No duplicate check, so adding the same activity twice keeps two entries. Screens already
		// destroyed are dropped first, so the list does not keep them alive.
		for (Iterator<Activity> it = mList.iterator(); it.hasNext();) {
			if (it.next().isDestroyed()) {
				it.remove();
			}
		}
		mList.add(activity);
	}


	/**
	 * 退出程序
	 */
	public void exit() {
		try {
			// Finishes every registered screen, including the caller's. Entries stay in mList
			// until a later addActivity prunes them once they are destroyed.
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}

		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only asks the VM to collect garbage, after the framework's own low-memory handling has
		// run.
		System.gc();
	}



}
